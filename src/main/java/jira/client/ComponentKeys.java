package jira.client;

/**
 * Schema of project component items, which ComponentAttributes binds to the database.
 */
public class ComponentKeys {
  public static final MasterAttribute type = MasterAttribute.begin("types.component").build();
  public static final LinkAttribute name = LinkAttribute.text("component.name", null);
  public static final LinkAttribute key = LinkAttribute.text("component.key", null);
  public static final LinkAttribute itemType = LinkAttribute.ref("component.itemType", null);

  // Column keys of component items; the project reference is the one versions use.
  public static final MasterAttribute TYPE = type;
  /**
   * These column keys wrap the link attributes above, so NAME and name read the same value.
   */
  public static final ColumnKey<String> NAME = ColumnKey.of(name);
  public static final ColumnKey<Long> PROJECT = ColumnKey.of(IdParser.projectAttribute);
}
