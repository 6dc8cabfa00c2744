package jira.client;

/**
 * Schema of group items as the problem check reads them.
 */
public class GroupFields {
  /**
   * GroupKeys reuses these two objects, so a change here changes both.
   */
  public static final MasterAttribute GROUP_TYPE = MasterAttribute.begin("types.group").build();
  /** The group's name, shown when a missing group is about to be created. */
  public static final ColumnKey<String> GROUP_FAKE_FIELD = new ColumnKey<String>("group.name", String.class);
}
