/*
 * Holds the outcome of one workflow step, a target status and a list of changed fields. It writes
 * whichever is non-null to an item reference, materializing it in that reference's transaction.
 */
package jira.client;

import java.util.List;

class WorkflowResult {
  private final ItemType targetField;
  private final List targetFields;

  WorkflowResult(ItemType targetField, List targetFields) {
    this.targetField = targetField;
    this.targetFields = targetFields;
  }

  public void applyTo(ItemRef ref) {

    Transaction ta = ref.getTransaction();
    if (targetField != null) {
      ref.setValue(UploadAttributes.TARGET_STATUS, ta.materialize(targetField));
    }
    if (targetFields != null) {
      ref.setValue(UploadAttributes.CHANGED_FIELDS, ta.materializeAll(targetFields));
    }
  }
}
