// Stand-in for the host application's write task that persists a prepared transaction; the stand-in transaction
// writes through, so persisting only hands the transaction back.
package jira.client;

import com.almworks.items.api.DBWriter;
import com.almworks.items.api.WriteTransaction;

public class PersistTask implements WriteTransaction<Transaction> {
  private final Transaction transaction;
  private final ErrorSink errors;

  public PersistTask(Transaction transaction, ErrorSink errors) {
    this.transaction = transaction;
    this.errors = errors;
  }

  public Transaction transaction(DBWriter writer) {
    return transaction;
  }
}
