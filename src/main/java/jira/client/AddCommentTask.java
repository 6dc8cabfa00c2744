/*
 * Captures an issue key, comment text and visibility for a CommentUpload. execute builds it once
 * runRequest passes an AuthRequest to invoke.
 */
package jira.client;

class AddCommentTask implements TaskFactory {
  final AuthException callback;
  final String issueKey;
  final String commentText;
  final VisibilityLevel commentData;
  final JiraFacade facade;

  AddCommentTask(JiraFacade jiraFacade, AuthException exceptionReceiver, String issueKey,
    String commentText, VisibilityLevel commentData)
  {
    this.facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.issueKey = issueKey;
    this.commentText = commentText;
    this.commentData = commentData;
  }

  public JiraTaskBase execute(AuthRequest context) {
    // Here the issue key is set and the comment-id slot is null; EditCommentTask does the reverse.
    // The text must be non-null because toString is called on it.
    return new CommentUpload(facade.store, context, callback, issueKey, null, commentText.toString(),
      commentData);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
