package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of a stored issue link type (the items of LinkTypeKeys.TYPE that sync stores).
 */
public class LinkTypeAttributes {
  /**
   * Each attribute comes from the matching LinkTypeKeys key, so both classes name the same stored
   * values.
   */
  public static final DBAttribute<Integer> id = JiraDbAccess.attributeOf(LinkTypeKeys.id);
  public static final DBAttribute<String> name = JiraDbAccess.attributeOf(LinkTypeKeys.name);
  public static final DBAttribute<String> inwardName = JiraDbAccess.attributeOf(LinkTypeKeys.inwardName);
  public static final DBAttribute<String> outwardName = JiraDbAccess.attributeOf(LinkTypeKeys.outwardName);
}
