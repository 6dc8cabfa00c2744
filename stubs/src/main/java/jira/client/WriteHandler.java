// Stand-in for the host application's runner of database writes, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class WriteHandler {
  public static final TypedKey<WriteHandler> ROLE = TypedKey.create("writeHandler", WriteHandler.class);

  private final Transaction transaction;

  public WriteHandler(Transaction transaction) {
    this.transaction = transaction;
  }

  /**
   * Runs the callback's write in the transaction, then tells it the write finished.
   */
  public void write(ItemWriteCallback callback) {
    callback.onFileReady(new WriteContext(transaction));
    callback.onFinished(false);
  }
}
