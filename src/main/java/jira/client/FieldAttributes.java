/*
 * Defines the field item type and its attributes, and provides lookups over field items. It can
 * find the field bound to a materialized attribute, the fields of a connection (all of them, or
 * only those with an index), and a field's numeric path up its parent chain. Queries run through a
 * DBReader and return item ids sorted ascending.
 */
package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.integers.IntList;
import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.dp.DPNotNull;
import com.almworks.items.util.SyncAttributes;

public class FieldAttributes {
  public static final DBItemType fieldType = JiraDbAccess.itemTypeOf(FieldKeys2.type);
  public static final DBAttribute fieldName = JiraDbAccess.textAttributeOf(FieldKeys2.name);
  public static final DBAttribute fieldIndex = JiraDbAccess.textAttributeOf(FieldKeys2.index);
  public static final DBAttribute fieldOwner = JiraDbAccess.textAttributeOf(FieldKeys2.owner);
  public static final DBAttribute fieldItemRef = JiraDbAccess.attributeOf(FieldKeys2.itemRef);
  public static final DBAttribute fieldValueType = JiraDbAccess.textAttributeOf(FieldKeys2.valueType);
  public static final DBAttribute fieldKeyType = JiraDbAccess.attributeOf(FieldKeys2.keyType);
  public static final DBAttribute fieldOrder = JiraDbAccess.textAttributeOf(FieldKeys2.order);
  public static final DBAttribute fieldLabel = JiraDbAccess.textAttributeOf(FieldKeys2.label);
  public static final DBAttribute fieldTitle = JiraDbAccess.textAttributeOf(FieldKeys2.title);
  public static final DBAttribute fieldFlags = JiraDbAccess.textAttributeOf(FieldKeys2.flags);
  public static final DBAttribute fieldParent = JiraDbAccess.attributeOf(FieldKeys2.parent);
  /**
   * Renderer and editor are wrapped as IndexedAttribute over indexed attributes, unlike the plain
   * text and reference attributes around them.
   */
  public static final IndexedAttribute fieldRenderer = new IndexedAttribute(JiraDbAccess.indexedAttributeOf(FieldKeys2.renderer));
  public static final IndexedAttribute fieldEditor = new IndexedAttribute(JiraDbAccess.indexedAttributeOf(FieldKeys2.editor));
  public static final DBAttribute fieldVisibility = JiraDbAccess.textAttributeOf(FieldKeys2.visibility);

  /**
   * A sync key built on fieldItemRef, which findFieldId compares against the materialized
   * attribute's item id.
   */
  public static final SyncKey fieldSyncKey = SyncKey.of(fieldItemRef);

  public static long findFieldId(DBReader reader, DBAttribute ma) {

    // A non-positive id means the attribute has no item, so no field can point at it and 0 is
    // returned.
    final long mId = reader.findMaterialized(ma);
    if (mId <= 0) return 0;
    final LongArray dbaFields = reader.query(DPEquals.create(fieldItemRef, mId)).copyItemsSorted();
    // At most one field should point at an attribute. If more do, the assert logs it and the
    // lowest item id is returned, since the list is sorted.
    DebugLog.assertTrue(dbaFields.size() <= 1, new Object[]{"Many fields for single attribute", ma, dbaFields});
    return dbaFields.isEmpty() ? 0 : dbaFields.get(0);
  }

  public static LongArray queryConnectionFields(DBReader reader, long connectionId) {
    // Only fields with an index value are returned; itemsFor below returns every field of the
    // connection.
    return reader.query(
      DPEqualsIdentified.create(DBAttribute.TYPE, fieldType)
        .and(DPEquals.create(SyncAttributes.CONNECTION, connectionId)
          .and(DPNotNull.create(fieldIndex)))
    ).copyItemsSorted();
  }
  
  public static IntList getFieldPath(Item field) {
    if (field == null) return IntList.EMPTY;
    IntArray path = new IntArray();

    // Walks up from the field through fieldParent and inserts each title at the front, so the
    // root's number comes first. For example, a field titled 3 under a parent titled 1 gives [1,
    // 3].
    while (field != null) {
      Object title = field.getValue(fieldTitle);
      // Any field in the chain without a title makes the whole path empty, and a title that is not
      // an integer makes parseInt throw.
      if (title == null) return IntList.EMPTY;
      path.insert(0, Integer.parseInt(title.toString()));
      field = field.getReferenced(fieldParent);
    }

    return path;
  }

  /** The field's kind, the key its binding is registered under. */
  public static final DBAttribute KEY = JiraDbAccess.textAttributeOf(FieldKeys2.NAME);
  /** The server's field id, e.g. "customfield_10000". */
  public static final DBAttribute ID = JiraDbAccess.textAttributeOf(LinkAttribute.text("field.id", null));
  /** The projects a field is restricted to (item ids); none: every project. */
  public static final FieldItemAttribute PROJECT_SCOPE = new FieldItemAttribute(JiraDbAccess.attributeOf(LinkAttribute.list("field.projects", null)));
  /** The issue types a field is restricted to (item ids); none: every type. */
  public static final FieldItemAttribute ISSUE_TYPE_SCOPE = new FieldItemAttribute(JiraDbAccess.attributeOf(LinkAttribute.list("field.issueTypes", null)));
  /** The item a field's values depend on (for example its option list), downloaded with the issues. */
  public static final FieldItemAttribute DEPENDENCIES = new FieldItemAttribute(JiraDbAccess.attributeOf(LinkAttribute.ref("field.dependency", null)));

  /**
   * The field items of the connection, sorted by item id.
   */
  public static LongArray itemsFor(DBReader reader, long connectionId) {
    return reader.query(DPEqualsIdentified.create(DBAttribute.TYPE, fieldType)
      .and(DPEquals.create(SyncAttributes.CONNECTION, connectionId))).copyItemsSorted();
  }
}
