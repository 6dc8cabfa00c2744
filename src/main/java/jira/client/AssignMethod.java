/*
 * Uploads an assignee change as a retrying upload step. When the assignee action is among the
 * context's pending items, it ensures the issue id, marks the action changed and asks the session
 * to assign the stored user.
 */
package jira.client;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

public class AssignMethod extends RetryingUploadMethod {
  public static final UploadMethod assign = new AssignMethod();
  private static final StringIdUpload assignAction =
    StringIdUpload.createWithList(ItemAttributes.ASSIGNEE, UserAttributes.USER, IssueField.assigneeUser,
      Collections15.unmodifiableListCopy(new UploadMethod[] {UploadMethod.UPDATE, assign}));
  public static final Action assignMethodRef = assignAction;

  @Override
  protected boolean performUploadStep(SyncHelper session, UploadContext context, UploadCallback callback) {
    // Returns false and sends nothing when the assignee action is not pending for this item.
    if (!context.getItems().contains(assignAction))
      return false;
    // The id is needed by assignIssue, so it is obtained first through a sub-request weighted 0.1.
    int id = context.getContext().ensureIssueId(session.subRequest(0.1));
    context.markChanged(assignAction);
    session.setMessage("Assign issue " + Util.NN(context.getContext().getIssueKey()));
    session.assignIssue(id, assignAction.getStoredValue(context.getContext()), callback.getError());
    return true;
  }

  @Override
  public String toString() {
    return "UploadMethod.Assign";
  }
}
