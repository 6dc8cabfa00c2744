package jira.client;

/**
 * Schema of field items (type and attributes), which FieldAttributes binds to the database.
 */
public class FieldKeys2 {
  public static final MasterAttribute type = MasterAttribute.begin("types.field").build();
  public static final LinkAttribute name = LinkAttribute.text("field.name", null);
  public static final LinkAttribute index = LinkAttribute.text("field.index", null);
  public static final LinkAttribute owner = LinkAttribute.text("field.owner", null);
  public static final LinkAttribute itemRef = LinkAttribute.ref("field.itemRef", null);
  public static final LinkAttribute valueType = LinkAttribute.text("field.valueType", null);
  public static final LinkAttribute keyType = LinkAttribute.text("field.keyType", null);
  public static final LinkAttribute order = LinkAttribute.text("field.order", null);
  public static final LinkAttribute label = LinkAttribute.text("field.label", null);
  public static final LinkAttribute title = LinkAttribute.text("field.title", null);
  public static final LinkAttribute flags = LinkAttribute.text("field.flags", null);
  public static final LinkAttribute parent = LinkAttribute.ref("field.parent", null);
  public static final LinkAttribute renderer = LinkAttribute.text("field.renderer", null);
  public static final LinkAttribute editor = LinkAttribute.text("field.editor", null);
  public static final LinkAttribute visibility = LinkAttribute.text("field.visibility", null);

  /** The field's kind: the server's key of its type, which its binding is registered under (FieldAttributes.KEY). */
  public static final LinkAttribute NAME = LinkAttribute.text("field.key", null);

  /** The id of the database attribute that holds a custom field's values, on the field's item. */
  public static final LinkAttribute ATTRIBUTE_ID = LinkAttribute.text("field.attributeId", null);

  /**
   * The name of the attribute for a field's values: the field type name, the field name and the
   * owner when there is one, e.g. "date:Due" or "date:Due@plugin".
   */
  public static String composeName(String name, String fieldName, String owner) {
    // The fieldName argument comes first, then name. composeName("Due", "date", null) gives
    // "date:Due", and with owner "plugin" it gives "date:Due@plugin".
    return fieldName + ":" + name + (owner != null ? "@" + owner : "");
  }

  /**
   * The attribute name for the field item, composed as in composeName; null when the item has no
   * name.
   */
  public static String attributeName(Item fieldItem, String fieldName) {
    // A field without a name gets no attribute name. A null owner is simply left out of the
    // composed name.
    String name = fieldItem.getValue(FieldAttributes.fieldName);
    if (name == null)
      return null;
    return composeName(name, fieldName, (String) fieldItem.getValue(FieldAttributes.fieldOwner));
  }

  /** The name of a value item of a field, e.g. one label. */
  public static final LinkAttribute LABEL = ValueKeys.name;

  /**
   * The stored custom field with the server's field id (e.g. "customfield_10000"), or null.
   */
  public static IssueItem findCustomField(Transaction tr, String fieldId) {
    if (fieldId == null)
      return null;
    // The field is looked up by its server id among the field items the transaction can see.
    Item found = tr.find(CustomField.DB_TYPE, CustomField.ID, fieldId);
    if (found == null)
      return null;
    // A transaction that is already an IssueWriter is reused. Otherwise a new writer is made on
    // its database and connection item.
    IssueWriter writer = tr instanceof IssueWriter ? (IssueWriter) tr : new IssueWriter(tr.getDatabase(), tr.getConnectionItem(), null, null);
    return new IssueItem(writer, found.getId());
  }

  /**
   * The type of the field's value items, which name the field.
   */
  public static MasterAttribute attributeOf(IssueItem field) {
    // This field's value items are those of the value type whose itemRef holds the field's id.
    return new MasterAttribute(ValueKeys.type).with(itemRef, field.getId());
  }

  /** The master (enum type) whose items a linked custom field refers to, on the field's item. */
  public static final LinkAttribute MASTER = LinkAttribute.createScalar("field.master", MasterAttribute.class, null);

  /** The text of a custom field's last received value, on the field's item. */
  public static final LinkAttribute VALUE = LinkAttribute.text("field.value", null);
}
