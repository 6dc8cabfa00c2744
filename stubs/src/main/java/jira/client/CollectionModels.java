// Stand-in for the host application's factories of list models, written from its callers.
package jira.client;

import java.util.List;

public class CollectionModels {
  public static CollectionModel fromList(List items) {
    return new CollectionModel(items);
  }
}
