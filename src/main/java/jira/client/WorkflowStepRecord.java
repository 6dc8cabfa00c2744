package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.AttributeMap;

import java.util.Map;

/**
 * A workflow transition recorded as a step on a local draft: the step item refers to the workflow
 * action and to the status the issue is in before it, and holds the field values set with it.
 */
class WorkflowStepRecord {
  /** The kind of workflow steps (StepRecord.KIND). */
  static final String KIND = "workflow";

  /** On the step item: the workflow action's item. */
  static final DBAttribute<Long> ACTION = DBAttribute.create("jira:step:action", Long.class);
  /** On the step item: the item of the status the transition starts from. */
  static final DBAttribute<Long> STATUS = DBAttribute.create("jira:step:status", Long.class);

  private final long action;
  private final long status;
  private final AttributeMap changes;

  private WorkflowStepRecord(long action, long status, AttributeMap changes) {
    this.action = action;
    this.status = status;
    this.changes = changes;
  }

  /**
   * The record of the step item, or null when it is not a complete workflow step.
   */
  @SuppressWarnings("unchecked")
  static WorkflowStepRecord load(DBReader reader, long stepItem) {
    // Steps of other kinds are not workflow steps.
    if (!KIND.equals(reader.getValue(stepItem, StepRecord.KIND)))
      return null;
    Long action = reader.getValue(stepItem, ACTION);
    Long status = reader.getValue(stepItem, STATUS);
    // Both refs are required. A partial step is not loaded.
    if (action == null || status == null)
      return null;
    AttributeMap changes = new AttributeMap();
    // Every other value on the step item is a field set with the transition, for example the
    // RESOLUTION written by WorkflowStepAction.record.
    for (Map.Entry<DBAttribute, Object> e : reader.getValues(stepItem).entrySet()) {
      DBAttribute attribute = e.getKey();
      // Kind, action and status describe the step itself and are left out of the changes.
      if (!StepRecord.KIND.equals(attribute) && !ACTION.equals(attribute) && !STATUS.equals(attribute))
        changes.put(attribute, e.getValue());
    }
    return new WorkflowStepRecord(action, status, changes);
  }

  long getAction() {
    return action;
  }

  long getStatus() {
    return status;
  }

  /**
   * The field values set with the transition.
   */
  AttributeMap getChanges() {
    // Returns the map itself, not a copy, so changes to it show through the record.
    return changes;
  }
}
