package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Database attributes of workflow action items, bound from WorkflowSchema.
 */
class ActionAttributes {
  static final DBAttribute<Integer> ID = JiraDbAccess.attributeOf(WorkflowSchema.workflowIdAttribute);
  static final DBAttribute<String> NAME = JiraDbAccess.attributeOf(WorkflowSchema.nameAttribute);

  private ActionAttributes() {
  }
}
