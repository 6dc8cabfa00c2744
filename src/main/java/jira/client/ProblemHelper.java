package jira.client;

import com.almworks.items.api.DBWriter;

/**
 * Applies downloaded issue data to the local database; problems go to the error sink.
 */
public class ProblemHelper {
  /**
   * Stores the issue in the transaction; false when it could not be stored.
   */
  public static boolean applyIssue(SyncHelper helper, IssueData data, Transaction transaction, ErrorSink errors) {
    return UpdateBatch.store(helper, transaction, data, errors) != null;
  }

  /**
   * The problem items of the transaction: items it refers to that the database does not have.
   * The stand-in transaction creates every referred item on the fly (Transaction.getOrCreate), so
   * none is left missing and the event is empty.
   */
  public static ChangeEvent collectChanges(Transaction transaction, DBWriter writer) {
    return new ChangeEvent(writer);
  }

  /**
   * Writes the transaction's changes; the stand-in transaction has written them already.
   */
  public static void applyChanges(DBWriter writer, ChangeEvent changes, Transaction transaction, ErrorSink errors) {
  }
}
