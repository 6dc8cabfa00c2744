package jira.client;

/**
 * Column keys of group items, bound to the same database attributes as GroupFields.
 */
public class GroupKeys {
  /**
   * These are the same objects as in GroupFields, not copies of them.
   */
  public static final MasterAttribute TYPE = GroupFields.GROUP_TYPE;
  public static final ColumnKey<String> NAME = GroupFields.GROUP_FAKE_FIELD;
}
