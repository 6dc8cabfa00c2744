package jira.client;

/**
 * The actions that add fields to an issue view and edit the shown fields.
 */
public class FieldActions {
  public static final ActionId ADD_FIELDS = new ActionId("Jira.Fields.AddFields");
  public static final ActionId EDIT_FIELDS = new ActionId("Jira.Fields.EditFields");

  /**
   * No instances can be made. Only the two id constants are used.
   */
  private FieldActions() {
  }
}
