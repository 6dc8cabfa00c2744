package jira.client;

/**
 * A step in the upload process that performs an upload on an existing server issue.
 */
abstract class UploadStep2 implements UploadStep {
  final UploadBuilder context;
  private final int typeId;
  private final boolean markOnSuccess;

  protected UploadStep2(UploadBuilder context, int typeId, boolean markOnSuccess) {
    this.context = context;
    this.typeId = typeId;
    this.markOnSuccess = markOnSuccess;
  }

  @Override
  public boolean perform(SyncHelper session, IssueContext2 context) {
    // Loading the issue takes a tenth of the session's progress.
    IssueData issue = context.loadIssue(session.subRequest(0.1));
    // When the server already shows the result, nothing is sent; the session is finished and the
    // step is marked applied as if it had run.
    if (isAlreadyApplied(issue)) {
      // pretend we have succesfully executed this action
      session.finish();
      markApplied(context);
      return true;
    }
    UploadExecution execution = new UploadExecution(session, context, this, issue);
    execution.execute();
    return execution.isSuccess();
  }

  @Override
  public final boolean checkIssue(IssueData issue, IssueContext2 context) {
    // Steps are checked in order: only the step whose typeId equals the clock's current step can
    // pass.
    if (context.getClock().getCurrentStep() != typeId)
      return false;
    if (isAlreadyApplied(issue))
      return true;
    return applyChange(issue, context);
  }

  /**
   * Record changes in the IssueContext to add an underlying modification to the upload list.   
   * @return false if server conflict detected (an upload would not be possible)
   */
  protected abstract boolean applyChange(IssueData issue, IssueContext2 context);

  /**
   * Returns true if the expected state of the issue data
   * is the same as the state expected after successful upload. 
   */
  protected abstract boolean isAlreadyApplied(IssueData issue);

  protected abstract void retry(IssueContext2 context, SyncHelper session, AuthException error,
    IssueLoadListener loadListener);

  /**
   * @return Human-readable name of this step
   */
  protected abstract String describe();

  protected abstract void execute(AbstractUploadTask task, SyncHelper session);

  /**
   * This method executes the following tasks:
   * <ol>
   * <li>downloads the issue with the given fields
   * <li>logs error message if operation has failed
   */
  protected final IssueData downloadIssue(AbstractUploadTask task, SyncHelper session, IssueField... fields) {
    IssueData issue = task.getContext().loadIssueWithFields(task.getIssue(), session, fields);
    // Callers must handle null; the failure is already logged here.
    if (issue == null) {
      task.logEntry(MessageKind.ERROR, describe() + " failed", "Failed to download the issue from server");
      return null;
    }
    return issue;
  }

  protected void markApplied(IssueContext2 context) {
    // Without markOnSuccess the clock stays at typeId, so a following step with the same typeId
    // can still pass checkIssue.
    if (markOnSuccess)
      context.getClock().advanceStep(typeId);
  }

  @Override
  public void applyResult(IssueContext2 context, ItemRef issue) {
  }
}
