/*
 * Wraps the two handlers that SoapCreateIssue needs so runRequest can build it through invoke once
 * an AuthRequest exists; execute pairs them with the facade's store.
 */
package jira.client;

class CreateIssueSoapTask implements TaskFactory {
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  CreateIssueSoapTask(JiraFacade jiraFacade, AuthException callback,
    IssueLoadListener errorHandler)
  {
    facade = jiraFacade;
    this.callback = callback;
    this.errorHandler = errorHandler;
  }

  public JiraTaskBase execute(AuthRequest context) {
    return new SoapCreateIssue(facade.store, context, callback, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
