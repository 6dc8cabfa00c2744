package jira.client;

/**
 * Task factory of an issue move; the operation defaults to a change of project and type.
 */
class MoveIssueTask implements TaskFactory {
  final int issueId;
  final String issueKey;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;
  private final int operation;

  MoveIssueTask(JiraFacade jiraFacade, int issueId, String issueKey, AuthException callback,
    IssueLoadListener errorHandler)
  {
    this(jiraFacade, issueId, issueKey, callback, errorHandler, SubTaskOperation.OP_CHANGE_PROJECT_TYPE);
  }

  MoveIssueTask(JiraFacade jiraFacade, int issueId, String issueKey, AuthException callback,
    IssueLoadListener errorHandler, int operation)
  {
    facade = jiraFacade;
    this.operation = operation;
    this.issueId = issueId;
    this.issueKey = issueKey;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  /**
   * Moves the issue through the move pages (to another project and type, or a sub-task to another
   * type); the target comes from errorHandler's draft, so there is no target key.
   */
  public JiraTaskBase execute(AuthRequest context) {
    return new SubTaskOperation(facade.store, context, issueId, issueKey, null,
      operation, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    // The argument must be an AuthRequest, or the cast throws.
    return execute((AuthRequest) o);
  }
}
