// Stand-in for the host application's sync executor: runs a sync job for a connection.
package jira.client;

public interface TaskExecutor {
  void execute(SyncListener job);

  /**
   * Runs a login test through the executor; true when the server accepted it.
   */
  default boolean testConnection(final ComponentContext context, ProgressListener progress) {
    final boolean[] result = {false};
    execute(new SyncListener() {
      public void download(JiraFacade facade) {
        result[0] = facade.testLogin(context);
      }
    });
    progress.complete();
    return result[0];
  }
}
