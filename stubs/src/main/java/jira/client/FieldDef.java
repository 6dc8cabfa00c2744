// Stand-in for the host application's definition of a combo box field (attribute, label, flags), written from its callers.
package jira.client;

import com.almworks.integers.LongList;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.almworks.util.detach.Lifespan;

public class FieldDef implements Definition, ColumnDefinition {
  private final Map<String, Object> parts;
  private final List<Object> values;

  public FieldDef(Map<String, Object> parts, List<Object> values) {
    this.parts = parts;
    this.values = values;
  }

  public Object getPart(String name) {
    return parts.get(name);
  }

  /**
   * What the field edits: the parts it was built with.
   */
  public Object getSpec() {
    return values;
  }

  /**
   * The label shown for no value, or null.
   */
  public Object getDefault() {
    return parts.get("nullLabel");
  }

  /**
   * The choices of the field; the stand-in keeps none.
   */
  public List find(Lifespan life, FieldEntry entry) {
    return Collections.emptyList();
  }

  public void apply(Lifespan life, ValueHolder holder, ComboBoxField field) {
    Object label = parts.get("label");
    if (label != null)
      field.setToolTipText(String.valueOf(label));
  }

  public void apply(DBReader reader, FieldEntry entry, EditorState state) {
  }

  /**
   * Keeps the items the field's choices are read for.
   */
  public void apply(DBReader reader, FieldEntry entry, LongList items) {
    entry.putValue(this, items);
  }
}
