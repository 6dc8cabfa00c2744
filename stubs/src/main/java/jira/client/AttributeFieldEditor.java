// Stand-in for the host application's editor field bound to one item attribute, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collections;
import java.util.List;

import org.almworks.util.detach.Lifespan;

public abstract class AttributeFieldEditor {
  private final String label;

  protected AttributeFieldEditor(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  protected abstract DBAttribute getAttribute();

  /**
   * Puts the attribute's value of the single edited item into the model and registers the field.
   */
  public void loadValues(VersionSource source, EditModel model, EditLifecycle lifecycle) {
    if (model.getItems().size() == 1)
      model.putValue(getAttribute(), source.forItem(model.getItems().get(0)).getValue(getAttribute()));
    model.addField(this);
  }

  public List getReferencedFields(Lifespan life, EditModel model) {
    return Collections.emptyList();
  }

  public boolean hasChanges(EditModel model) {
    return false;
  }

  public boolean hasParent(EditModelState model) {
    return false;
  }
}
