package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of a stored issue link type.
 */
public class LinkTypeAttributes {
  public static final DBAttribute<Integer> id = DBAttribute.create("linkType.id", Integer.class);
  public static final DBAttribute<String> name = DBAttribute.create("linkType.name", String.class);
  public static final DBAttribute<String> inwardName = DBAttribute.create("linkType.inwardName", String.class);
  public static final DBAttribute<String> outwardName = DBAttribute.create("linkType.outwardName", String.class);
}
