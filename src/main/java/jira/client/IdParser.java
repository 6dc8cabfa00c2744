package jira.client;

/**
 * The attributes shared by the JIRA entities that are known by a numeric id (issue types, priorities,
 * resolutions, statuses, security levels), and the item types keyed by one of them.
 */
public class IdParser {
  /**
   * The second argument is null for all of these, since each attribute is shared by several entity
   * kinds.
   */
  public static final LinkAttribute idAttribute = LinkAttribute.id("entity.id", null);
  public static final LinkAttribute nameAttribute = LinkAttribute.text("entity.name", null);
  public static final LinkAttribute iconAttribute = LinkAttribute.text("entity.icon", null);
  public static final LinkAttribute descriptionAttribute = LinkAttribute.text("entity.description", null);
  public static final LinkAttribute orderAttribute = LinkAttribute.integer("entity.order", null);
  public static final LinkAttribute keyAttribute = LinkAttribute.text("entity.key", null);
  public static final LinkAttribute projectAttribute = LinkAttribute.ref("entity.project", null);

  /**
   * An item type whose items are told apart by the key attribute.
   */
  public static MasterAttribute itemType(boolean unique, String typeId, LinkAttribute key) {
    // The unique flag and key attribute form one constraint, stored under Constraints.key.
    return MasterAttribute.begin(typeId).put(Constraints.key, Constraints.of(unique, key)).build();
  }
}
