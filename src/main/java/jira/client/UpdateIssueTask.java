package jira.client;

/**
 * Creates the SOAP update of issueKey; errorHandler supplies the changed field values and receives
 * the updated issue.
 */
class UpdateIssueTask implements TaskFactory {
  final String issueKey;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  UpdateIssueTask(JiraFacade jiraFacade, String issueKey, AuthException callback, IssueLoadListener errorHandler) {
    facade = jiraFacade;
    this.issueKey = issueKey;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  public JiraTaskBase execute(AuthRequest context) {
    // Each call makes a new SOAP task over the facade's store, reusing the same key, callback and
    // listener.
    return new SoapUpdateIssue(facade.store, context, issueKey, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    // The request arrives as an Object; anything that is not an AuthRequest throws
    // ClassCastException.
    return execute((AuthRequest) o);
  }
}
