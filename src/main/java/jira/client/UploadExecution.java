/*
 * Runs one UploadStep2 against a server issue as an upload task, passing retry, execution and
 * naming on to that step.
 */
package jira.client;

import org.almworks.util.Util;

/**
 * This task performs an {@link UploadStep2} on the server issue.
 */
class UploadExecution extends AbstractUploadTask {
  private final UploadStep2 action;
  private final IssueData issue2;

  UploadExecution(SyncHelper session, IssueContext2 context, UploadStep2 action, IssueData issue) {
    super(session, context);
    this.action = action;
    this.issue2 = issue;
  }

  @Override
  protected void retryAction(SyncHelper session, AuthException error) {
    action.retry(context, session, error, this);
  }

  @Override
  public void onEvent(IssueFields fields) {
    // On new field data, applies the step's builder to the issue loaded before execution, then
    // lets each flagged action that targets UPDATE validate the fields with user interaction.
    action.context.apply(context.getChangeLog(), issue2, fields, true);
    for (UploadAction ua : context.getFlaggedNonNull()) {
      FieldedUploadAction fua = Util.castNullable(FieldedUploadAction.class, ua);
      if (fua != null && fua.getTargets().contains(UploadMethod.UPDATE))
        fua.validateFields(context, fields, true);
    }
  }

  @Override
  protected void performAction(SyncHelper session) {
    action.execute(this, session);
  }

  @Override
  protected String getName() {
    return action.describe();
  }
}
