package jira.client;

final class WorklogPredicate implements UploadMethod {
  @Override
  public boolean performUpload(SyncHelper server, UploadContext2 actions) {
    boolean result = false;
    // Only WorklogQuery actions upload; true if at least one of them reports success.
    for (UploadAction action : actions.getActions())
      if (action instanceof WorklogQuery) {
        result |= ((WorklogQuery) action).upload(server.subProgress(0.9), actions.getIssueContext());
      }
    return result;
  }
}
