package jira.client;

class MoveSubTaskTask implements TaskFactory {
  final int issueId;
  final String issueKey;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  MoveSubTaskTask(JiraFacade jiraFacade, int issueId, String issueKey, AuthException callback,
    IssueLoadListener errorHandler)
  {
    facade = jiraFacade;
    this.issueId = issueId;
    this.issueKey = issueKey;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  /**
   * Changes the sub-task's type through the move pages; the new type comes from errorHandler's
   * draft, so there is no target key.
   */
  public JiraTaskBase execute(AuthRequest context) {
    return new SubTaskOperation(facade.store, context, issueId, issueKey, null,
      SubTaskOperation.OP_CHANGE_SUBTASK_TYPE, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
