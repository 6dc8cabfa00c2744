// Stand-in for the host application's selection of items: the source they belong to and their keys.
package jira.client;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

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

  private final Map<Query, List> selected = Collections15.hashMap();
  private final Map<Object, Object> instances = Collections15.hashMap();

  /**
   * The objects of the query's kind in the selection; empty when none.
   */
  public List select(Query query) {
    List list = selected.get(query);
    return list == null ? Collections15.arrayList() : list;
  }

  public void put(Query query, List objects) {
    selected.put(query, objects);
  }

  public Object getInstance(Object role) {
    return instances.get(role);
  }

  public void putInstance(Object role, Object instance) {
    instances.put(role, instance);
  }
}
