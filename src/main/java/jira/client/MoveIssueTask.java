package jira.client;

class MoveIssueTask implements TaskFactory {
  final int issueId;
  final String issueKey;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  MoveIssueTask(JiraFacade jiraFacade, int issueId, String issueKey, AuthException callback,
    IssueLoadListener errorHandler)
  {
    facade = jiraFacade;
    this.issueId = issueId;
    this.issueKey = issueKey;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  /**
   * Moves the issue to another project and type through the move pages; the target project and
   * type come from errorHandler's draft, so there is no target key.
   */
  public JiraTaskBase execute(AuthRequest context) {
    return new SubTaskOperation(facade.store, context, issueId, issueKey, null,
      SubTaskOperation.OP_CHANGE_PROJECT_TYPE, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
