/*
 * Captures the source issue id, the linked issue and the link type. When runRequest calls invoke
 * with an AuthRequest, execute builds a LinkIssueAction from them, the callback and the facade's
 * store.
 */
package jira.client;

class CreateLinkTask implements TaskFactory {
  final int issueId;
  final String linkedIssue;
  final String linkType;
  final AuthException callback;
  final JiraFacade facade;

  CreateLinkTask(JiraFacade jiraFacade, int issueId, String linkedIssue, String linkType,
    AuthException callback)
  {
    this.facade = jiraFacade;
    this.issueId = issueId;
    this.linkedIssue = linkedIssue;
    this.linkType = linkType;
    this.callback = callback;
  }

  public JiraTaskBase execute(AuthRequest context) {
    return new LinkIssueAction(facade.store, context, issueId, linkedIssue, linkType, callback);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
