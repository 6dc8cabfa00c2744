package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local priority items.
 */
public class PriorityAttributes {
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:priority:id", Integer.class);
  public static final DBAttribute<String> NAME = DBAttribute.create("jira:priority:name", String.class);
  public static final DBAttribute<Long> TEXT = DBAttribute.create("jira:priority:text", Long.class);
  public static final DBAttribute<String> SORT = DBAttribute.create("jira:priority:sort", String.class);

  private PriorityAttributes() {
  }
}
