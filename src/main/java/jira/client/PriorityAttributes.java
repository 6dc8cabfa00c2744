package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local priority items.
 */
public class PriorityAttributes {
  /**
   * Same ids as in ResolutionAttributes and SecurityLevelAttributes.
   */
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:entity.id", Integer.class);
  public static final DBAttribute<String> NAME = DBAttribute.create("jira:entity.name", String.class);
  /** The names the priority conflict check reads the id and the name under. */
  public static final DBAttribute<Integer> TEXT = ID;
  /**
   * SORT reads the name, and TEXT reads the id, not a text.
   */
  public static final DBAttribute<String> SORT = NAME;

  private PriorityAttributes() {
  }
}
