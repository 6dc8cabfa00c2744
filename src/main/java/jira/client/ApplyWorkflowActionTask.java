package jira.client;

/**
 * Creates the SOAP upload that applies workflow action actionId to issueKey; errorHandler supplies
 * the field values and receives the updated issue.
 */
class ApplyWorkflowActionTask implements TaskFactory {
  final String issueKey;
  final int actionId;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  ApplyWorkflowActionTask(JiraFacade jiraFacade, String issueKey, int actionId, AuthException exceptionReceiver,
    IssueLoadListener errorHandler)
  {
    facade = jiraFacade;
    this.issueKey = issueKey;
    this.actionId = actionId;
    this.callback = exceptionReceiver;
    this.errorHandler = errorHandler;
  }

  /**
   * Each call makes a new upload bound to the given request, with this task's issue key, action
   * id, receiver and handler.
   */
  public JiraTaskBase execute(AuthRequest context) {
    return new WorkflowActionUpload(facade.store, context, issueKey, actionId, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
