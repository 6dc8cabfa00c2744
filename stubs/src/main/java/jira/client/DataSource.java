// Stand-in for the host application's source of an editor field's choices, written from its callers.
package jira.client;

import java.util.List;

public class DataSource {
  private final List items;

  public DataSource(List items) {
    this.items = items;
  }

  public List getItems() {
    return items;
  }
}
