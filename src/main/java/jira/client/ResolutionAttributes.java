package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of the local resolution items: the JIRA id and the name.
 */
public class ResolutionAttributes {
  public static final DBAttribute<Integer> ID = DBAttribute.create("jira:entity.id", Integer.class);
  public static final DBAttribute<String> NAME = DBAttribute.create("jira:entity.name", String.class);

  private ResolutionAttributes() {
  }

  /** The resolution, as the enum attribute the header line shows. */
  public static final ItemAttribute RESOLUTION = new ItemAttribute(ItemAttributes.RESOLUTION);

  /** The item type of the local resolution items. */
  public static final com.almworks.items.api.DBItemType itemType = new ItemProxy("types.resolution");
  public static final DBAttribute<String> name = NAME;
  /** The resolution item, as the editor's field definitions name it. */
  public static final DBAttribute<Long> resolution = ItemAttributes.RESOLUTION;

  /**
   * Accepts the resolution items named "fixed".
   */
  public static final ElementFilter FIXED = new ElementFilter() {
    public boolean isAccepted(Object object) {
      return object instanceof Item && "fixed".equalsIgnoreCase((String) ((Item) object).get(NAME));
    }
  };
}
