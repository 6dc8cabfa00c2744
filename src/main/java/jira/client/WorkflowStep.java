/*
 * Upload step for one workflow transition on an existing issue. checkIssue requires the clock's
 * current step to match and the issue's status to equal the status the transition expects. perform
 * reloads the issue, runs the transition through a WorkflowStepRun, and stores a WorkflowResult
 * per step index in a map kept on the context. applyResult later takes that result, once, and
 * writes it to the item for this step's action.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class WorkflowStep implements UploadStep {

  public static UploadStepFactory factory(UploadServices conn) {
    return new WorkflowStepFactory(conn);
  }

  /**
   * Context key of the map from step index to WorkflowResult, shared by every workflow step of the
   * same context.
   */
  private static final TypedKey WORKFLOW_INFO = TypedKey.create("workflowInfo");

  private final long actionId;
  final int stepIndex;
  final String actionName;
  final UploadBuilder transition;
  final int workflowId;
  private final ItemType statusField;

  WorkflowStep(long actionId, int stepIndex, ItemType statusField, String actionName, UploadBuilder transition,
    int workflowId)
  {
    this.actionId = actionId;
    this.stepIndex = stepIndex;
    this.statusField = statusField;
    this.actionName = actionName;
    this.transition = transition;
    this.workflowId = workflowId;
  }

  @Override
  public boolean checkIssue(IssueData issue, IssueContext2 context) {
    if (issue == null) return false;
    // Fails without an event when the clock's step differs from this step's workflowId.
    if (context.getClock().getStep() != workflowId) {
      return false;
    }
    Integer statusId = (Integer) issue.getValue(IssueField.statusId);
    String status = (String) issue.getValue(IssueField.status);
    Object expectedStatus = statusField.getValue(StatusSchema.idAttribute);
    // Util.equals compares the issue's status id with the expected id. A mismatch records a
    // WRONG_STATE event naming the action, the expected status and the actual one.
    if (!Util.equals(statusId, expectedStatus)) {
      String expectedStatusStr = (String) statusField.getValue(StatusSchema.nameAttribute);
      context.addEvent(ProblemKind.WRONG_STATE, "Cannot apply " + actionName + " to issue status " + status,
        "Workflow action " + actionName + " expects status " + expectedStatusStr + " but issue status is " + status);
      return false;
    }
    return true;
  }

  @Override
  public boolean perform(SyncHelper sync, IssueContext2 context) {
    // A 0.1 part of the helper reloads the issue and a 0.9 part runs the transition.
    IssueData issue = context.loadIssue(sync.part(.1));
    if (issue == null)
      return false;
    WorkflowStepRun run = new WorkflowStepRun(this, sync.part(.9), context, issue);
    // The issue returned by the run may be null; recordChanges then sets no target status.
    issue = run.execute();
    recordChanges(context, run, issue);
    context.loadIssueWithFields(issue, sync);
    // Changes are recorded even for a failed run, with a null target status; success itself comes
    // from the run.
    return run.isSuccessful();
  }

  private void recordChanges(IssueContext2 context, WorkflowStepRun run, IssueData loadedIssue) {
    // translate errors to edit changes
    Map fieldValues = run.getFieldValues();
    Map errors = run.getFieldErrors();
    List changes;
    // Changes are listed only when the run produced a result. First come the fields whose map
    // value is true, then each field with a non-blank error message.
    if (fieldValues != null && errors != null) {
      changes = Collections15.arrayList();
      for (Iterator it = fieldValues.entrySet().iterator(); it.hasNext();) {
        Map.Entry entry = (Map.Entry) it.next();
        ItemType attr = (ItemType) KnownFields.BY_ID.get(entry.getKey());
        // Fields unknown to KnownFields are logged and left out.
        if (attr == null) {
          DebugLog.error("Unknown field", entry.getKey());
          continue;
        }
        Boolean present = (Boolean) entry.getValue();
        if (present)
          changes.add(attr);
      }
      for (Iterator it = errors.entrySet().iterator(); it.hasNext();) {
        Map.Entry pair = (Map.Entry) it.next();
        // Util.NN turns a null message into an empty one, so null and whitespace-only errors are
        // both ignored.
        String message = Util.NN((String) pair.getValue()).trim();
        if (message.length() != 0)
          changes.add(FieldNames.byId((String) pair.getKey()));
      }
    } else {
      changes = null;
    }
    ItemType targetStatus;
    // A target status is set only when the run succeeded and the reloaded issue is present.
    if (loadedIssue != null && run.isSuccessful()) {
      targetStatus = StatusSchema.statusOfItem(loadedIssue);
    } else {
      targetStatus = null;
    }
    LongMap finalState = (LongMap) context.getValue(WORKFLOW_INFO);
    // The map is created on the first recorded step and then shared through the context.
    if (finalState == null) {
      finalState = LongMap.create();
      context.putValue(WORKFLOW_INFO, finalState);
    }
    // A repeated stepIndex overwrites the earlier result.
    finalState.put(stepIndex, new WorkflowResult(targetStatus, changes));
  }

  @Override
  public void applyResult(IssueContext2 context, ItemRef item) {
    LongMap finalState = (LongMap) context.getValue(WORKFLOW_INFO);
    if (finalState == null)
      return;
    // No map, or no entry for this step, means nothing was recorded and nothing is written.
    WorkflowResult result = (WorkflowResult) finalState.get(stepIndex);
    if (result == null)
      return;
    // Clearing this step's entry makes a second applyResult call for this step do nothing.
    finalState.put(stepIndex, null);
    // The result goes to the item the transaction finds by this step's action id, not to the item
    // passed in.
    result.applyTo(item.getTransaction().findItem(UploadAttributes.ACTION, actionId));
  }

  @Override
  public String toString() {
    return "workflow action " + actionName;
  }
}
