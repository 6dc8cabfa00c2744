package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.AttributeMap;

import java.util.Map;

/**
 * An edit of issue fields recorded as a step on a local draft: the step item holds, besides its
 * kind, the edited attributes with their new values.
 */
class EditStepRecord {
  /** The kind of edit steps (StepRecord.KIND). */
  static final String KIND = "edit";

  private final AttributeMap changes;

  private EditStepRecord(AttributeMap changes) {
    this.changes = changes;
  }

  /**
   * The record of the step item, or null when it holds no edit.
   */
  @SuppressWarnings("unchecked")
  static EditStepRecord load(DBReader reader, long stepItem) {
    // Steps of any other kind are not edits and give null.
    if (!KIND.equals(reader.getValue(stepItem, StepRecord.KIND)))
      return null;
    AttributeMap changes = new AttributeMap();
    for (Map.Entry<DBAttribute, Object> e : reader.getValues(stepItem).entrySet()) {
      // The kind attribute itself is left out, so only the edited fields and their values remain.
      if (!StepRecord.KIND.equals(e.getKey()))
        changes.put(e.getKey(), e.getValue());
    }
    // A step holding nothing but its kind gives null, so no empty update is built from it.
    return changes.keySet().isEmpty() ? null : new EditStepRecord(changes);
  }

  AttributeMap getChanges() {
    return changes;
  }
}
