package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of local items that wait for upload.
 */
public class UploadAttributes {
  /** Set on a local item (such as a new comment) until it has been uploaded. */
  public static final DBAttribute<Boolean> PENDING = DBAttribute.create("jira:upload:pending", Boolean.class);

  /** Written back after a workflow transition: the new status item and the field items it changed. */
  public static final DBAttribute<Long> TARGET_STATUS = DBAttribute.create("jira:upload:targetStatus", Long.class);
  public static final DBAttribute<java.util.List> CHANGED_FIELDS = DBAttribute.create("jira:upload:changedFields", java.util.List.class);

  /** On a workflow step item: the workflow action's item. */
  public static final DBAttribute<Long> ACTION = WorkflowStepRecord.ACTION;
}
