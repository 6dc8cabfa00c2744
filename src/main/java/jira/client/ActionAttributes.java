package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Database attributes of workflow action items, as sync stores them (WorkflowAction).
 */
class ActionAttributes {
  /**
   * Raw casts retype the WorkflowAction attributes as Integer and String; the cast is unchecked.
   */
  static final DBAttribute<Integer> ID = (DBAttribute) WorkflowAction.ID;
  static final DBAttribute<String> NAME = (DBAttribute) WorkflowAction.NAME;

  private ActionAttributes() {
  }
}
