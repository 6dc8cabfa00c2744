package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local project items: the JIRA id and the key.
 */
public class ProjectAttributes {
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:project:id", Integer.class);
  public static final DBAttribute<String> KEY = DBAttribute.create("jira:project:key", String.class);

  private ProjectAttributes() {
  }
}
