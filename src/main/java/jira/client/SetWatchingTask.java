/*
 * Captures an issue id and two flags: watching chooses watch or vote, and enable chooses set or
 * unset. It builds a WatchVoteAction on the facade's store when runRequest invokes it with an
 * AuthRequest.
 */
package jira.client;

class SetWatchingTask implements TaskFactory {
  final int issueId;
  final boolean watching;
  final boolean enable;
  final AuthException callback;
  final JiraFacade facade;

  SetWatchingTask(JiraFacade jiraFacade, int issueId, boolean watching, boolean enable, AuthException callback) {
    facade = jiraFacade;
    this.issueId = issueId;
    this.watching = watching;
    this.enable = enable;
    this.callback = callback;
  }

  public JiraTaskBase execute(AuthRequest context) {
    return new WatchVoteAction(facade.store, context, issueId, watching, enable, callback);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
