// Stand-in for the host application's holder of an editor field's values, written from its callers.
package jira.client;

import com.almworks.integers.LongList;

public class ValueHolder extends ItemContext {
  public ValueHolder(LongList items) {
    super(items);
  }
}
