/*
 * Moves an existing issue by checking the server state rather than editing it. The step counts as
 * done once the server issue has the expected type and, unless moving from root, the expected
 * project. applyChange records nothing, retry sends the move or moveFromRoot call, and execute
 * re-downloads only the checked fields and, on a match, adds tracker attributes and marks the step
 * applied.
 */
package jira.client;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class MoveIssueAction extends UploadStep2 {

  /**
   * Expected project id
   */
  private final int expectedParentId;
  /**
   * Expected type of issue
   */
  private final int expectedTypeId;
  /**
   * When set, serves to move an issue from the root
   */
  private final boolean fromRoot;


  MoveIssueAction(int typeId, UploadBuilder context, int expectedParentId, int expectedTypeId,
    boolean fromRoot, boolean markOnSuccess)
  {
    super(context, typeId, markOnSuccess);
    this.expectedParentId = expectedParentId;
    this.expectedTypeId = expectedTypeId;
    this.fromRoot = fromRoot;
  }


  @Override
  protected boolean applyChange(IssueData issue, IssueContext2 context) {
    // nothing to do
    return true;
  }

  @Override
  protected boolean isAlreadyApplied(IssueData issue) {
    if (!hasMatchingField(issue, IssueField.typeId, expectedTypeId))
      return false;
    // Moves from root skip the project check, so only the type has to match.
    if (!fromRoot && !hasMatchingField(issue, IssueField.projectId, expectedParentId))
      return false;
    return true;
  }

  private static boolean hasMatchingField(IssueData issue, IssueField field, int value) {
    // An expected value of -1 means no expectation, so it matches even a null issue; otherwise the
    // issue must be non-null and hold an equal value, e.g. expected 7 matches only a stored 7.
    return (value == -1) || (issue != null && Util.equals(value, issue.getValue((TypedKey) field)));
  }

  @Override
  protected void retry(IssueContext2 context, SyncHelper session, AuthException error, IssueLoadListener loadListener) {
    int id = context.getIssueId();
    String key = context.requireIssueKey();
    if (fromRoot)
      session.moveFromRoot(id, key, error, loadListener);
    else
      session.move(id, key, error, loadListener);
  }

  @Override
  protected void execute(AbstractUploadTask task, SyncHelper session) {
    UploadStepTracker clock = task.getContext().getClock();
    // Downloads only the fields compared below; the project is left out when moving from root
    // because it is not checked then.
    IssueData issue = downloadIssue(task, session,
      fromRoot ? new IssueField[] {IssueField.typeId} :
        new IssueField[] {IssueField.projectId, IssueField.typeId});
    if (issue == null) {
      return;
    }
    // Same test as isAlreadyApplied, applied to the freshly downloaded data.
    boolean moved = (fromRoot || hasMatchingField(issue, IssueField.projectId, expectedParentId)) && hasMatchingField(issue, IssueField.typeId, expectedTypeId);
    if (moved) {
      if (fromRoot)
        clock.addAttribute(ItemAttributes.FROM_ROOT);
      clock.addAttribute(ItemAttributes.UPLOADED);
      // markApplied runs between UPLOADED and COMPLETED and advances the step only when
      // markOnSuccess was set.
      markApplied(task.getContext());
      clock.addAttribute(ItemAttributes.COMPLETED);
    } else {
      // A call that raised no error but left the issue unchanged is logged as a failure, and the
      // step is not marked applied.
      task.logEntry(MessageKind.ERROR, "Move failed", "Server did not report any error but issue was not moved");
    }
  }

  @Override
  protected String describe() {
    return "Move Issue";
  }

  public static MoveIssueAction create(int typeId, UploadBuilder context, int expectedParentId, int expectedTypeId) {
    return new MoveIssueAction(typeId, context, expectedParentId, expectedTypeId, false, true);
  }

}
