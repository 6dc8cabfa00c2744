// Stand-in for the host application's editor column bound to one item attribute, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.almworks.util.detach.Lifespan;

public class AttributeColumn implements FieldColumn {
  private final DBAttribute attribute;

  public AttributeColumn(DBAttribute attribute) {
    this.attribute = attribute;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public boolean isIndependent(EditModel model) {
    return true;
  }

  /**
   * Shows the model's value in a text component.
   */
  public void bind(Lifespan life, EditModel model, JComponent component) {
    Object value = model.getValue(attribute);
    if (component instanceof JTextComponent)
      ((JTextComponent) component).setText(value == null ? "" : String.valueOf(value));
  }
}
