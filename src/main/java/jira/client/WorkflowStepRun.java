/*
 * Runs one workflow transition through ActionRun and collects its outcome. prepare marks the
 * transition on the upload clock and sets its step. onResult applies the transition builder to the
 * result; when the result has a change map, it stores that map's entries as field errors and
 * notes, for each required field, whether the result has it. onRetry clears that state before
 * running the action again.
 */
package jira.client;

import java.util.Iterator;
import java.util.Map;

import org.almworks.util.Collections15;

class WorkflowStepRun extends ActionRun {
  final WorkflowStep step;
  private final IssueData issue;
  private final Map fieldValues = Collections15.hashMap();
  private final Map fieldErrors = Collections15.hashMap();
  /**
   * Tells "no result yet" from an empty result: the getters return null until onResult sees a
   * change map.
   */
  private boolean hasResult = false;

  WorkflowStepRun(WorkflowStep step, SyncHelper sync, IssueContext2 context, IssueData loadedIssue) {
    super(sync, context);
    this.step = step;
    issue = loadedIssue;
  }

  @Override
  public void onResult(IssueFields resultModel) {
    step.transition.apply(context.getChangeLog(), issue, resultModel, true);
    Map p = resultModel.getChanges();
    if (p != null) {
      hasResult = true;
      // Entries accumulate across results; only onRetry clears them.
      fieldErrors.putAll(p);
      for (Iterator it = resultModel.getRequiredKeys().iterator(); it.hasNext();) {
        IssueField field = (IssueField) it.next();
        fieldValues.put(field, resultModel.hasField(field));
      }
    }
  }

  public Map getFieldValues() {
    return hasResult ? fieldValues : null;
  }

  public Map getFieldErrors() {
    return hasResult ? fieldErrors : null;
  }

  @Override
  protected String getActionName() {
    return step.actionName;
  }

  @Override
  protected void onRetry(SyncHelper sync, AuthException e) {
    fieldValues.clear();
    fieldErrors.clear();
    hasResult = false;
    // Reruns the action for the issue key, passing the error that caused the retry.
    sync.runAction(context.requireIssueKey(), step.stepIndex, e, this);
  }

  @Override
  protected void prepare(SyncHelper sync) {
    UploadClock form = context.getClock();
    form.mark(IssueAttributes.TRANSITION);
    // WorkflowStep.checkIssue compares the clock's step with this same workflowId.
    form.setStep(step.workflowId);
  }
}
