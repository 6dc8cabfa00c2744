// Stand-in for the host application's observable list model, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class CollectionModel {
  private final List<Object> items;

  public CollectionModel(List items) {
    this.items = Collections15.arrayList(items);
  }

  public List toList() {
    return Collections15.arrayList(items);
  }
}
