/*
 * Captures a comment id, new text and visibility. execute builds a CommentUpload on the facade's
 * store once runRequest passes an AuthRequest to invoke.
 */
package jira.client;

class EditCommentTask implements TaskFactory {
  final AuthException callback;
  final int commentId;
  final String commentText;
  final VisibilityLevel commentData;
  final JiraFacade facade;

  EditCommentTask(JiraFacade jiraFacade, AuthException exceptionReceiver, int commentId,
    String commentText, VisibilityLevel commentData)
  {
    this.facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.commentId = commentId;
    this.commentText = commentText;
    this.commentData = commentData;
  }

  public JiraTaskBase execute(AuthRequest context) {
    // Here the issue key is null and the comment id is set, the reverse of AddCommentTask. The
    // text must be non-null because toString is called on it.
    return new CommentUpload(facade.store, context, callback, null, commentId, commentText.toString(),
      commentData);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
