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

  /** On the project item: the default values of new issues in the project, by attribute. */
  public static final DBAttribute<java.util.Map> DEFAULT_VALUES = DBAttribute.create("jira:project:defaultValues", java.util.Map.class);
  /** The project item, as the editor's field definitions name it. */
  public static final DBAttribute<Long> project = ItemAttributes.PROJECT;
}
