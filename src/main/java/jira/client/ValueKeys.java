package jira.client;

/**
 * Schema of value items (type and attributes), which ValueAttributes binds to the database.
 */
public class ValueKeys {
  public static final MasterAttribute type = MasterAttribute.begin("types.value").build();
  public static final LinkAttribute name = LinkAttribute.text("value.name", null);
  /**
   * The order is declared as a text attribute, not a number.
   */
  public static final LinkAttribute order = LinkAttribute.text("value.order", null);
}
