package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local resolution items: the JIRA id and the name.
 */
public class ResolutionAttributes {
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:resolution:id", Integer.class);
  public static final DBAttribute<String> NAME = DBAttribute.create("jira:resolution:name", String.class);

  private ResolutionAttributes() {
  }
}
