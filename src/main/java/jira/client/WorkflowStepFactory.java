/*
 * Builds WorkflowSteps from workflow step records. It reads the action and expected-status items,
 * plus a transition builder taken either from the issue's final state or from the record's own
 * changes, depending on the upload.finalstatemode setting. createStep returns null if the record,
 * action id, status item, builder or status schema entry is missing.
 */
package jira.client;

final class WorkflowStepFactory implements UploadStepFactory {
  final UploadServices services;

  WorkflowStepFactory(UploadServices services) {
    this.services = services;
  }

  @Override
  public WorkflowStep createStep(ItemSnapshot root, int stepIndex,
    StepRecord step)
  {
    WorkflowStepRecord kind = WorkflowStepRecord.load(root.getReader(), step.getStepItem());
    if (kind == null)
      return null;
    ItemSnapshot action = root.forItem(kind.getAction());
    Integer uploadTarget = (Integer) action.getValue(ActionAttributes.ID);
    // A missing name reads as "" and a blank one becomes "Workflow action", which is used in
    // messages.
    String actionName = action.getValue(ActionAttributes.NAME, "").trim();
    ItemSnapshot status = root.forItem(kind.getStatus());
    // A missing action id, or a status item id that is zero or negative, means the step can't be
    // built.
    if (uploadTarget == null || status.getItemId() <= 0)
      return null;
    if (actionName.length() == 0)
      actionName = "Workflow action";
    // The setting is read on every call; the default, false, builds from the record's change map.
    UploadBuilder idl = isFinalStateMode()
      ? UploadBuilder.create(services, root, root.getFinalState())
      : UploadBuilder.createFromMap(services, kind.getChanges(), root);
    Integer statusId = (Integer) status.getValue(StatusAttributes.ID);
    String statusName = (String) status.getValue(StatusAttributes.NAME);
    ItemType statusField = StatusSchema.statusOf(statusId, statusName);
    if (idl == null || statusField == null)
      return null;
    return new WorkflowStep(action.getItemId(), uploadTarget.intValue(), statusField, actionName, idl,
      stepIndex);
  }

  private boolean isFinalStateMode() {
    return Settings.getBoolean("upload.finalstatemode", false);
  }

  @Override
  public String toString() {
    return "Workflow";
  }
}
