/*
 * Captures an issue and the key of its new parent. execute, reached through invoke with the
 * AuthRequest from runRequest, builds a SubTaskOperation on the facade's store.
 */
package jira.client;

class ChangeParentTask implements TaskFactory {
  final int issueId;
  final String issueKey;
  final String newParentKey;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  ChangeParentTask(JiraFacade jiraFacade, int issueId, String issueKey, String newParentKey,
    AuthException callback, IssueLoadListener errorHandler)
  {
    facade = jiraFacade;
    this.issueId = issueId;
    this.issueKey = issueKey;
    this.newParentKey = newParentKey;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  public JiraTaskBase execute(AuthRequest context) {
    // Operation code 0 is what the change-parent path passes; ConvertToSubTaskTask passes 1 or 2
    // to the same constructor.
    return new SubTaskOperation(facade.store, context, issueId, issueKey, newParentKey,
      0, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
