// Stand-in for the host application's merge value of one field of an item: the local value (the item), the server's
// (the version kept beside it, ItemSnapshot.SERVER_VERSION) and the base (the version the server's replaced, kept
// beside that one; the server's when none is kept), written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import org.almworks.util.Util;

/**
 * A conflict where the local and the server value differ; resolving it chooses one of them, which
 * the commit writes into the item. A field without an attribute is shown and never in conflict.
 */
public class FieldMergeValue implements MergeValue {
  private final long item;
  private final Object field;
  private final DBAttribute attribute;
  private final String name;
  private final Object local;
  private final Object server;
  private final Object base;
  private boolean conflict;
  private boolean resolved;
  private boolean takeLocal;

  public FieldMergeValue(long item, Object field) {
    this(item, field, null, String.valueOf(field), null, null, null);
  }

  public FieldMergeValue(long item, Object field, DBAttribute attribute, String name, Object local, Object server, Object base) {
    this.item = item;
    this.field = field;
    this.attribute = attribute;
    this.name = name;
    this.local = local;
    this.server = server;
    this.base = base;
    this.conflict = !Util.equals(local, server);
  }

  /**
   * The value of the field of the model's first edited item, read from the item and its versions.
   */
  public static FieldMergeValue of(DBReader reader, EditModel model, Object field) {
    long item = model.getItems().isEmpty() ? 0 : model.getItems().get(0);
    return of(reader, item, field, attributeOf(field), nameOf(field));
  }

  public static FieldMergeValue of(DBReader reader, long item, Object field, DBAttribute attribute, String name) {
    if (attribute == null || item <= 0 || reader == null)
      return new FieldMergeValue(item, field, null, name, null, null, null);
    Long serverVersion = reader.getValue(item, ItemSnapshot.SERVER_VERSION);
    Long baseVersion = serverVersion == null ? null : reader.getValue(serverVersion, ItemSnapshot.SERVER_VERSION);
    Object local = reader.getValue(item, attribute);
    Object server = serverVersion == null ? local : reader.getValue(serverVersion, attribute);
    Object base = baseVersion == null ? server : reader.getValue(baseVersion, attribute);
    return new FieldMergeValue(item, field, attribute, name, local, server, base);
  }

  private static DBAttribute attributeOf(Object field) {
    if (field instanceof AttributeColumn)
      return ((AttributeColumn) field).getAttribute();
    if (field instanceof ReferenceFieldEditor)
      return ((ReferenceFieldEditor) field).getAttribute();
    return null;
  }

  /**
   * The field's name: a custom field's, an editor's, or the last part of the attribute's id.
   */
  private static String nameOf(Object field) {
    if (field instanceof CustomFieldsEditor.Column)
      return ((CustomFieldsEditor.Column) field).getName();
    if (field instanceof FieldEditor)
      return ((FieldEditor) field).getField().getDisplayName();
    DBAttribute attribute = attributeOf(field);
    if (attribute != null)
      return attribute.getId().substring(attribute.getId().lastIndexOf(':') + 1);
    return field == null ? "" : field.getClass().getSimpleName();
  }

  public long getItem() {
    return item;
  }

  public Object getField() {
    return field;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public String getName() {
    return name;
  }

  public Object getLocal() {
    return local;
  }

  public Object getServer() {
    return server;
  }

  public Object getBase() {
    return base;
  }

  public boolean isConflict() {
    return conflict;
  }

  public void setConflict(boolean conflict) {
    this.conflict = conflict;
  }

  public boolean isResolved() {
    return resolved;
  }

  public void setResolved(boolean resolved) {
    this.resolved = resolved;
  }

  /**
   * Chooses the local or the server value; the value is resolved.
   */
  public void resolve(boolean local) {
    takeLocal = local;
    resolved = true;
  }

  /**
   * Whether the local value is the chosen one (null until resolved).
   */
  public Boolean getChoice() {
    return resolved ? Boolean.valueOf(takeLocal) : null;
  }

  /**
   * Writes the chosen value into the item.
   */
  public void commit(CommitContext context) {
    if (!resolved || attribute == null)
      return;
    Object value = takeLocal ? local : server;
    if (context.getItemTransaction() != null)
      context.getItemTransaction().item(item).setValue(attribute, value);
    else if (item == context.getItem())
      context.getWriter().setValue(attribute, value);
  }

  public String toString() {
    return name;
  }
}
