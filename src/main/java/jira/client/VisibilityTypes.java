package jira.client;

/**
 * Group items as work log visibility: their item type id and the group name, which is the group's id.
 */
class VisibilityTypes {
  static final String KIND = JiraDbAccess.itemTypeOf(GroupFields.GROUP_TYPE).getId();
  /**
   * The group name serves as the id, so ID and ITEM_ID are the same key.
   */
  static final ColumnKey<String> ID = GroupFields.GROUP_FAKE_FIELD;
  /** The group name as the item holds it. */
  static final ColumnKey<String> ITEM_ID = ID;

  private VisibilityTypes() {
  }
}
