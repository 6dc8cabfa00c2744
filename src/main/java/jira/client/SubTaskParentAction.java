package jira.client;

/**
 * This class provides means to edit sub-task attributes. The action remembers a previous parent of a sub-task
 * to check server conflicts. It also knows what it must set the new parent to. An action may be either
 * convertTask-to-sub-task type, where the previous parent is null or promote-to-task where the new parent is null.
 */
class SubTaskParentAction extends UploadStep2 {
  /**
   * Must be null, when an issue was converted to sub-task, must not be null otherwise.
   */
  private final MasterAttribute expectedParent;
  /**
   * Must be null, when an issue was promoted to task
   */
  private final MasterAttribute newParent;

  private SubTaskParentAction(int typeId, MasterAttribute expectedParent, MasterAttribute newParent,
    UploadBuilder context, boolean markOnSuccess)
  {
    super(context, typeId, markOnSuccess);
    this.expectedParent = expectedParent;
    this.newParent = newParent;
  }

  @Override
  protected boolean applyChange(IssueData issue, IssueContext2 context) {
    DebugLog.check(IssueAttributes.isSubtask(issue));
    // check conflicts
    MasterAttribute actualParent = IssueAttributes.getParent(issue);
    // Conversion: the issue must not already have a parent on the server.
    if (expectedParent == null) {
      if (actualParent != null) {
        context.addEventSameText(MessageKind.WARNING, "Cannot convert to sub-task. The issue is already a sub-task of "
          + IssueAttributes.describe(actualParent));
        return false;
      }
      if (newParent != null) {
        // we can convert only if the new parent is from the same project
        MasterAttribute parentProject = (MasterAttribute) newParent.getValue(IssueAttributes.PROJECT);
        // The project check runs only when both projects are known; otherwise conversion is
        // allowed.
        if (parentProject != null && ProjectFields.getProject(issue) != null) {
          if (!Equality.same(parentProject, ProjectFields.getProject(issue))) {
            context.addEventSameText(MessageKind.WARNING, "Cannot convert to sub-task of issue from different project");
            return false;
          }
        }
      }
    } else {
      // Change or promotion: the server parent must still equal the expected one. Otherwise a
      // conflict warning is logged and the change is refused.
      if (Equality.same(expectedParent, actualParent))
        return true;
      String warning;
      if (actualParent != null)
        warning = "Conflict detected. Expected parent is " + IssueAttributes.describe(expectedParent) +
        ", but the actual parent is " + IssueAttributes.describe(actualParent);
      else 
        warning = "Conflict detected. Expected sub-task of " + IssueAttributes.describe(expectedParent) +
          ", but the issue is not a sub-task";
      context.addEventSameText(MessageKind.WARNING, warning);
      return false;
    }
    return true;
  }

  @Override
  protected boolean isAlreadyApplied(IssueData issue) {
    // A non-sub-task counts as applied only for promotion; otherwise the server parent must equal newParent.
    if (!IssueAttributes.isSubtask(issue))
      return newParent == null;
    MasterAttribute actualParent = IssueAttributes.getParent(issue);
    return Equality.same(newParent, actualParent);
  }

  @Override
  protected void retry(IssueContext2 context, SyncHelper session, AuthException error, IssueLoadListener loadListener) {
    int id = context.getIssueId();
    String key = context.requireIssueKey();
    String newParentKey = newParent != null ? (String) newParent.getValue(IssueAttributes.KEY) : null;
    // setParent is used when one side is null (convert or promote), changeParent when both parents
    // are known.
    if (expectedParent == null || newParent == null)
      session.setParent(id, key, newParentKey, error, loadListener);
    else
      session.changeParent(id, key, newParentKey, error, loadListener);
  }

  @Override
  protected void execute(AbstractUploadTask task, SyncHelper session) {
    IssueData issueData = downloadIssue(task, session, IssueField.parent, IssueField.parentId);
    MasterAttribute actualParent = IssueAttributes.getParent(issueData);
    // The identity check also covers both parents being null.
    if (actualParent == newParent || Equality.same(actualParent, newParent)) {
      // all set
      IssueContext2 context = task.getContext();
      UploadStepTracker clock = context.getClock();
      // UPLOADED goes in before markApplied may advance the step; COMPLETED and PARENT are added
      // after it.
      clock.addAttribute(ItemAttributes.UPLOADED);
      markApplied(context);
      clock.addAttribute(ItemAttributes.COMPLETED);
      clock.addAttribute(ItemAttributes.PARENT);
    } else {
      task.logEntry(MessageKind.ERROR, describe() + " failed", "The cause is not known because of server did not report any error");
    }
  }

  @Override
  protected String describe() {
    return expectedParent != null ? "Change Sub-Task Parent" : "Convert to Sub-Task";
  }

  public static UploadStep forChangeParent(int typeId, MasterAttribute expectedParent, MasterAttribute newParent, UploadBuilder context, boolean markOnSuccess) {
    // Changing a parent needs the previous parent; without it a failing step is returned instead.
    if (expectedParent == null)
      return SimpleAction.fromText("Internal error. Cannot change sub-task parent: missing previous parent.");
    return new SubTaskParentAction(typeId, expectedParent, newParent, context, markOnSuccess);
  }

  public static UploadStep forConvertToSubTask(int typeId, MasterAttribute newParent, UploadBuilder context) {
    // Conversion has no expected parent and always advances the clock on success.
    return new SubTaskParentAction(typeId, null, newParent, context, true);
  }

  public static UploadStep forPromoteToTask(int typeId, MasterAttribute expectedParent, UploadBuilder context) {
    // Promotion has no new parent, so retry sends a null parent key.
    return new SubTaskParentAction(typeId, expectedParent, null, context, true);
  }
}
