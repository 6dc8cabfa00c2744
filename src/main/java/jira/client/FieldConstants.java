package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local version and component items that list fields upload: the JIRA id and
 * the name.
 */
public class FieldConstants {
  /**
   * These are aliases: each constant is the very attribute object from Version or Scope, so both
   * names reach the same value.
   */
  public static final DBAttribute VERSION_ID = Version.ID;
  public static final DBAttribute VERSION_NAME = Version.NAME;
  public static final DBAttribute COMPONENT_ID = Scope.ID;
  public static final DBAttribute COMPONENT_NAME = Scope.NAME;

  private FieldConstants() {
  }

  /**
   * Key of the version fields in the editor.
   */
  public static final FieldKey2 VERSION_KEY = new FieldKey2("version");
}
