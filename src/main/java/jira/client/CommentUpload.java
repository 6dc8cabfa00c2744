/*
 * Sends one comment to the server, either as a new comment on an issue or as an edit to an
 * existing comment chosen by id. Exactly one of the issue key and the comment id must be given;
 * this is checked when the request runs. The body is always sent, and visibility is sent only when
 * it is given.
 */
package jira.client;

public class CommentUpload extends SoapCallTemplate {
  private final String issueKey;
  private final Integer commentId;
  private final String body;
  private final VisibilityLevel visibility;

  public CommentUpload(AuthContext authContext, AuthRequest context, AuthException authException, String issueKey, Integer commentId, String body, VisibilityLevel visibility) {
    super(authContext, context, authException);
    // Only a null body is rejected here; an empty string still passes.
    if(body == null)
      throw new MoveFailedException("upload comment: no text", "Cannot upload empty comment", "Cannot upload comment without text", ErrorCategory.MISSING_DATA);
    this.body = body;
    this.visibility = visibility;

    this.issueKey = issueKey;
    this.commentId = commentId;
  }
  
  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  protected void prepareRequest() {

  }

  @Override
  protected void executeRequest() {
    boolean isAdd;

    // Key set and id null means add; id set and key null means edit; both set or both null is an
    // invalid request.
    if (commentId == null && issueKey != null) {
      isAdd = true;
    } else if (commentId != null && issueKey == null) {
      isAdd = false;
    } else
      throw new ClientException("Invalid comment upload request " + issueKey + ' ' + commentId);

    CommentProperties properties = new CommentProperties();
    properties.set(CommentProperties.body, body);
    // Without a visibility, neither level field is set.
    if (visibility != null) {
      // A role-level visibility goes in the role level field; otherwise in the plain level field.
      properties.set(
        visibility.roleLevel ? CommentProperties.roleLevel : CommentProperties.level,
        visibility.requireValue(IssueKeyGroup.nameKey, "comment"));
    }

    if (isAdd) {
      callSoapOptional("addComment", Void.class, issueKey, properties);
    } else {
      // The comment id is needed only for an edit and is sent as a string.
      properties.set(CommentProperties.idKey, String.valueOf(commentId));
      // An edit requires a reply, while an add uses the optional call and ignores its result.
      callSoapRequired("editComment", CommentProperties.class, new Object[] {properties});
    }
  }
}
