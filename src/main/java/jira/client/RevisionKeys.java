/*
 * Declares the revision item type and its attributes as constants built when the class loads;
 * every attribute comes from LinkAttribute.text with a null second argument.
 */
package jira.client;

/**
 * Schema of revision items (type and attributes), which RevisionAttributes binds to the database.
 */
public class RevisionKeys {
  /**
   * Nothing is set between begin and build, so the type carries only its id.
   */
  public static final MasterAttribute type = MasterAttribute.begin("types.revision").build();
  public static final LinkAttribute id = LinkAttribute.text("revision.id", null);
  public static final LinkAttribute issue = LinkAttribute.text("revision.issue", null);
  public static final LinkAttribute path = LinkAttribute.text("revision.path", null);
  public static final LinkAttribute author = LinkAttribute.text("revision.author", null);
  /**
   * date goes through the same text factory as the other attributes.
   */
  public static final LinkAttribute date = LinkAttribute.text("revision.date", null);
  public static final LinkAttribute message = LinkAttribute.text("revision.message", null);
  public static final LinkAttribute url = LinkAttribute.text("revision.url", null);
  /**
   * itemType is an attribute of each revision item, separate from the type constant.
   */
  public static final LinkAttribute itemType = LinkAttribute.text("revision.itemType", null);
}
