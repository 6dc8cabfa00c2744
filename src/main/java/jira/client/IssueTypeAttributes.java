package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local issue type items: the JIRA id and the name.
 */
public class IssueTypeAttributes {
  /**
   * These ids match IssueType.ID and NAME, so both classes address the same stored values.
   */
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:entity.id", Integer.class);
  public static final DBAttribute<String> NAME = DBAttribute.create("jira:entity.name", String.class);

  private IssueTypeAttributes() {
  }
}
