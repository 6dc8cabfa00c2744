/*
 * Captures an issue to convert, with a parent key or null. It builds a SubTaskOperation on the
 * facade's store when runRequest invokes it with an AuthRequest.
 */
package jira.client;

class ConvertToSubTaskTask implements TaskFactory {
  final int issueId;
  final String issueKey;
  final String parentKey;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  ConvertToSubTaskTask(JiraFacade jiraFacade, int issueId, String issueKey, String parentKey,
    AuthException callback, IssueLoadListener errorHandler)
  {
    facade = jiraFacade;
    this.issueId = issueId;
    this.issueKey = issueKey;
    this.parentKey = parentKey;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  public JiraTaskBase execute(AuthRequest context) {
    // The code follows the parent key: null gives 2, and any key such as "ABC-7" gives 1. This
    // matches the "to issue" and "to sub-task of" wording that JiraFacade.convertToSubTask logs.
    return new SubTaskOperation(facade.store, context, issueId, issueKey, parentKey,
      parentKey == null ? 2 : 1, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
