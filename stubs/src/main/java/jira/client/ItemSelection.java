// Stand-in for the host application's selection of items: the source they belong to and their keys.
package jira.client;

import java.util.Collection;

public class ItemSelection {
  private final Object source;
  private final Collection keys;

  public ItemSelection(Object source, Collection keys) {
    this.source = source;
    this.keys = keys;
  }

  public Object getSource() {
    return source;
  }

  public Collection getKeys() {
    return keys;
  }
}
