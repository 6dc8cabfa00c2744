package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local security level items: the JIRA id and the name.
 */
public class SecurityLevelAttributes {
  /**
   * Same ids as PriorityAttributes and ResolutionAttributes use for id and name.
   */
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:entity.id", Integer.class);
  public static final DBAttribute<String> NAME = DBAttribute.create("jira:entity.name", String.class);

  private SecurityLevelAttributes() {
  }
}
