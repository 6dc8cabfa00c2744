/*
 * Runs each WorklogQuery among the upload items with its own 0.9 subtask and returns true if any
 * of them returned true.
 */
package jira.client;

final class WorklogPredicate implements UploadMethod {
  @Override
  public boolean performUpload(SyncHelper server, UploadContext actions) {
    boolean result = false;
    for (Object action : actions.getItems())
      if (action instanceof WorklogQuery) {
        result |= ((WorklogQuery) action).execute(server.subTask(0.9), actions.getContext());
      }
    return result;
  }
}
