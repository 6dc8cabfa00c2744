package jira.client;

/**
 * Registers the issue view actions (field choice) under their ids.
 */
public class ViewActions {
  private ViewActions() {
  }

  public static void register(ActionRegistry hub) {
    hub.register(FieldActions.ADD_FIELDS.getId(), FieldActions.ADD_FIELDS);
    hub.register(FieldActions.EDIT_FIELDS.getId(), FieldActions.EDIT_FIELDS);
  }
}
