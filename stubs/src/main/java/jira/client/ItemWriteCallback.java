// Stand-in for the host application's callback of a database write, written from its callers.
package jira.client;

public interface ItemWriteCallback {
  /**
   * Called inside the write with the context to change items through.
   */
  void onFileReady(WriteContext context);

  void onFinished(boolean cancelled);
}
