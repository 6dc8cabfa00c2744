// Stand-in for the host application's model of an editor field bound to one item attribute, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.ArrayList;
import java.util.Collection;

import org.almworks.util.detach.Lifespan;

public class ValueModel {
  private final DBAttribute attribute;
  private final String name;
  private final SourceModel sourceModel = new SourceModel();

  private ValueModel(DBAttribute attribute, String name) {
    this.attribute = attribute;
    this.name = name;
    sourceModel.getDependencies().add(attribute);
  }

  public static ValueModel of(DBAttribute attribute, String name) {
    return new ValueModel(attribute, name);
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public String getName() {
    return name;
  }

  public void initialize(DBReader reader, ItemContext context) {
  }

  /**
   * Hands the data to the listener, with no properties.
   */
  public void apply(Lifespan life, Listener listener, DataSource data, ValueHolder holder, ValueMap cache) {
    listener.accept(data, PropertyMap.EMPTY);
  }

  public SourceModel getSourceModel(ItemContext context) {
    return sourceModel;
  }

  public boolean isAllowed(EditScope scope, long id) {
    return id > 0;
  }

  /**
   * The stand-in knows no items.
   */
  public IssueItem find(ItemContext context, long id) {
    return null;
  }

  /**
   * The items the model rejects; the stand-in rejects none.
   */
  public ArrayList filterToList(ItemContext context, Collection list) {
    return new ArrayList();
  }
}
