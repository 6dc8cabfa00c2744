// Stand-in for the host application's section of an edit model that one editor owns, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

public class ModelSection extends ModelState {
  public ModelSection(LongList items) {
    super(items);
  }

  /**
   * Same as putValue, for keys other than attributes.
   */
  public void setValue(Object key, Object value) {
    putValue(key, value);
  }
}
