package jira.client;

/**
 * An issue link type as the upload of links names it: id, name and the inward and outward names.
 */
public class LinkTypeKeys {
  public static final MasterAttribute TYPE = MasterAttribute.begin("types.linkType").build();
  public static final LinkAttribute<Integer> id = LinkAttribute.id("linkType.id", TYPE);
  public static final LinkAttribute<String> name = LinkAttribute.text("linkType.name", TYPE);
  public static final LinkAttribute<String> inwardName = LinkAttribute.text("linkType.inwardName", TYPE);
  public static final LinkAttribute<String> outwardName = LinkAttribute.text("linkType.outwardName", TYPE);

  public static MasterAttribute create(Integer linkTypeId, String forward, String inward, String outward) {
    // forward becomes the type's name, not its outward name. For example, create(3, "Blocks", "is
    // blocked by", "blocks") stores name "Blocks", inward "is blocked by" and outward "blocks".
    return new MasterAttribute(TYPE).with(id, linkTypeId).with(name, forward).with(inwardName, inward)
      .with(outwardName, outward).build();
  }
}
