/*
 * Write task run by LocalDataSaver.save. It collects the transaction's changes and calls
 * createFake for each changed item whose type has a problem handler. If any items are still listed
 * afterwards, it cancels the write with DBOperationCancelledException. Otherwise it finishes the
 * change event and applies the changes through ProblemHelper. onResult does nothing.
 */
package jira.client;

import com.almworks.items.api.DBOperationCancelledException;
import com.almworks.items.api.DBResult;
import com.almworks.items.api.DBWriter;

import java.util.Collection;
import java.util.Iterator;

class ProblemChecker implements WriteTask {
  private final Transaction transaction;
  private final ErrorSink syncProgress;

  public ProblemChecker(Transaction transaction, ErrorSink syncProgress) {
    this.transaction = transaction;
    this.syncProgress = syncProgress;
  }

  public void check(DBWriter writer) {
    ChangeEvent changeEvent = ProblemHelper.collectChanges(transaction, writer);
    for (Iterator it = changeEvent.getItems().iterator(); it.hasNext();) {
      ItemRef itemRef = (ItemRef) it.next();
      ProblemHandler handler = (ProblemHandler) LocalDataSaver.staticHandlers.get(itemRef.getType());
      if (handler != null) {
        itemRef.attachChanges(changeEvent);
        handler.createFake(itemRef);
      }
    }
    // check problem again
    Collection problems = changeEvent.getItems();
    if (!problems.isEmpty()) {
      DebugLog.warn("Still has problems:", problems);
      // Throwing here cancels the whole database write, so no change from this transaction is
      // applied.
      throw new DBOperationCancelledException();
    }
    changeEvent.finish();
    ProblemHelper.applyChanges(writer, changeEvent, transaction, syncProgress);
  }

  public void onResult(DBResult result) {
  }
}
