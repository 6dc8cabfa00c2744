// Stand-in for the host application's snapshot of an editor's attribute values, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

/**
 * An edit model of its own; the attribute accessors (getValue, setValue) come from EditModelState.
 */
public class ModelState extends EditModel {
  public ModelState() {
    this(LongList.EMPTY);
  }

  public ModelState(LongList items) {
    super(items);
  }
}
