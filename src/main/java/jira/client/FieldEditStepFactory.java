package jira.client;

/**
 * Loads the edit steps of a draft: each becomes an update of the issue with the step's field values
 * (the edits of the upload services, applied to the form when the update is sent).
 */
class FieldEditStepFactory implements UploadStepFactory {
  /**
   * The rule that enables the upload of every field that differs between the draft and the current
   * version, through the field uploads of the upload services the rule is tested in.
   */
  static final Condition RULE = new Condition() {
    // This applies the upload services' field edits as a side effect and always enables the rule.
    // c must be an UploadServices, or the cast fails.
    public boolean test(Item i, Item s, IssueContext2 l, ActionEnvironment c) {
      ((UploadServices) c).apply(i, s, l);
      return true;
    }

    public String toString() {
      return "FieldEdits";
    }
  };

  private final UploadServices services;

  FieldEditStepFactory(UploadServices services) {
    this.services = services;
  }

  @Override
  public UploadStep createStep(ItemSnapshot item, int stepIndex, StepRecord stepDef) {
    EditStepRecord record = EditStepRecord.load(item.getReader(), stepDef.getStepItem());
    // A step that is not an edit, or that holds no fields, yields no upload step.
    if (record == null)
      return null;
    return new FieldEditStep(UploadBuilder.createFromMap(services, record.getChanges(), item), stepIndex);
  }

  @Override
  public String toString() {
    return "FieldEdit";
  }

  /**
   * Sends the edits as an update of the issue; the step is applied when the server answers.
   */
  private static class FieldEditStep extends UploadStep2 {
    FieldEditStep(UploadBuilder edits, int stepIndex) {
      super(edits, stepIndex, true);
    }

    @Override
    protected boolean applyChange(IssueData issue, IssueContext2 context) {
      // Returns true without touching the issue, since the edits travel through the builder given
      // to the constructor.
      return true;
    }

    @Override
    protected boolean isAlreadyApplied(IssueData issue) {
      // Always false, so the step is never taken as already applied.
      return false;
    }

    @Override
    protected void retry(IssueContext2 context, SyncHelper session, AuthException error,
      IssueLoadListener loadListener)
    {
      // A retry sends the update again by the issue's key and passes the failed error along.
      session.updateIssue(context.requireIssueKey(), error, loadListener);
    }

    @Override
    protected void execute(AbstractUploadTask task, SyncHelper session) {
      // The step is marked applied only when the issue was downloaded back. A null result leaves
      // it unapplied.
      if (downloadIssue(task, session) != null)
        markApplied(task.getContext());
    }

    @Override
    protected String describe() {
      return "Edit Issue";
    }
  }
}
