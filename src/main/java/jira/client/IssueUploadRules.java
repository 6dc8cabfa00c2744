/*
 * Turns an issue draft into upload steps added to its context. apply first adds a submit step when
 * the issue has no server key. It then maps each recorded step to a factory by its kind (workflow,
 * edit or move) and adds whatever step the factory builds, in record order.
 */
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

class IssueUploadRules implements WorklogAccessCheck {
  /**
   * Keyed by step-record kind; filled once in the constructor and only read afterwards.
   */
  private final Map stepFactories;
  private final UploadServices services;

  public IssueUploadRules(UploadServices context) {
    this.services = context;
    this.stepFactories = Collections15.hashMap();
    this.stepFactories.put(WorkflowStepRecord.KIND, WorkflowStep.factory(context));
    this.stepFactories.put(EditStepRecord.KIND, new FieldEditStepFactory(context));
    this.stepFactories.put(TaskPlacement.KIND, new MoveActionFactory(context));
  }

  @Override
  public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction changedItems) {
    // an issue that is not on the server yet gets a submit step first
    if (context.getIssueKey() == null) {
      // An issue without a key must be a new item. Anything else is an inconsistent local state
      // and aborts the whole apply with an internal error.
      if (!current.isNew()) {
        DebugLog.error("Illegal DB state", draft.getItemId(), current.getInfo());
        context.addError(UploadErrors.internalError("Cannot upload due to internal error"));
        return false;
      }
      UploadStep submitStep = SubmitIssueAction.create(services, draft, context, changedItems);
      if (submitStep == null) {
        DebugLog.error("Failed to prepare submit issue");
        context.addError(UploadErrors.submitError("Cannot submit new issue due to internal error"));
        return false;
      }
      // The submit step is added before any of the recorded steps.
      context.addChange(submitStep);
    }
    StepRecord[] steps = draft.getSteps();
    for (int i = 0; i < steps.length; i++) {
      StepRecord step = steps[i];
      UploadStepFactory factory = (UploadStepFactory) step.selectFrom(draft.getReader(), stepFactories);
      if (factory == null) {
        DebugLog.error("Unknown step kind", step, stepFactories);
        // Unknown kinds, and steps whose factory returns null, are logged and skipped rather than
        // failing, so apply still returns true.
        continue;
      }
      // The record's position i in the draft is passed to the factory as the step index.
      UploadStep uploadStep = factory.createStep(current, i, step);
      if (uploadStep == null) {
        DebugLog.error("Failed to load step", factory, step);
      } else
        context.addChange(uploadStep);
    }
    return true;
  }
}
