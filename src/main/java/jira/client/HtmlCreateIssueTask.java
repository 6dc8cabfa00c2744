/*
 * Defers HTML issue creation. Once runRequest calls invoke with an AuthRequest, execute asks
 * AbstractIssueCreator.forIssue for a task using the captured handlers and the facade's store.
 */
package jira.client;

class HtmlCreateIssueTask implements TaskFactory {
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  HtmlCreateIssueTask(JiraFacade jiraFacade, AuthException exceptionReceiver, IssueLoadListener errorHandler) {
    facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.errorHandler = errorHandler;
  }

  public JiraTaskBase execute(AuthRequest context) {
    return AbstractIssueCreator.forIssue(callback, facade.store, context, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
