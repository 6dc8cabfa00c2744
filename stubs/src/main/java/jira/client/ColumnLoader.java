// Stand-in for the host application's loader of a list column's value from an item's attribute, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;

public abstract class ColumnLoader {
  private final DBAttribute attribute;
  private final Class valueClass;

  protected ColumnLoader(DBAttribute attribute, Class valueClass) {
    this.attribute = attribute;
    this.valueClass = valueClass;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public Class getValueClass() {
    return valueClass;
  }

  /**
   * The column value of one item.
   */
  public abstract Object extractValue(Item item, ServiceResolver resolver);

  /**
   * Lets the column add hints for the loaded values of an item.
   */
  protected void addHintIfNotEmpty(Item item, HintSet hints, List values) {
  }
}
