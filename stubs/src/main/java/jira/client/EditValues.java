// Stand-in for the host application's values of one editor inside an outer edit model, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

public class EditValues extends ModelSection {
  private final EditModel outer;
  private final boolean inherit;

  private EditValues(EditModel outer, LongList items, boolean inherit) {
    super(items);
    this.outer = outer;
    this.inherit = inherit;
  }

  /**
   * With inherit, a value not set here is read from the outer model.
   */
  public static EditValues create(EditModel outer, LongList items, boolean inherit) {
    return new EditValues(outer, items, inherit);
  }

  public EditModel getOuter() {
    return outer;
  }

  public Object getValue(Object key) {
    Object value = super.getValue(key);
    return value == null && inherit && outer != null ? outer.getValue(key) : value;
  }
}
