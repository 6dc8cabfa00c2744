package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local version and component items that list fields upload: the JIRA id and
 * the name.
 */
public class FieldConstants {
  public static final DBAttribute<String> VERSION_ID = DBAttribute.create("jira:version:id", String.class);
  public static final DBAttribute<String> VERSION_NAME = DBAttribute.create("jira:version:name", String.class);
  public static final DBAttribute<String> COMPONENT_ID = DBAttribute.create("jira:component:id", String.class);
  public static final DBAttribute<String> COMPONENT_NAME = DBAttribute.create("jira:component:name", String.class);

  private FieldConstants() {
  }

  /**
   * Key of the version fields in the editor.
   */
  public static final FieldKey2 VERSION_KEY = new FieldKey2("version");
}
