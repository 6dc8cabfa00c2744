/*
 * Defers sub-task creation. invoke, called by runRequest with an AuthRequest, delegates to
 * AbstractIssueCreator.forSubtask with the captured values and the facade's store.
 */
package jira.client;

class CreateSubTaskTask implements TaskFactory {
  final String issueKey;
  final int typeId;
  final AuthException callback;
  final IssueLoadListener errorHandler;
  final JiraFacade facade;

  CreateSubTaskTask(JiraFacade jiraFacade, String parentKey, int parentId,
    AuthException exceptionReceiver, IssueLoadListener errorHandler)
  {
    facade = jiraFacade;
    // The parent key and id arrive as parentKey and parentId and are kept in issueKey and typeId.
    // They are then passed to forSubtask in that order.
    this.issueKey = parentKey;
    this.typeId = parentId;
    this.callback = exceptionReceiver;
    this.errorHandler = errorHandler;
  }

  public JiraTaskBase execute(AuthRequest context) {
    return AbstractIssueCreator.forSubtask(issueKey, typeId, callback, facade.store, context, errorHandler);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
