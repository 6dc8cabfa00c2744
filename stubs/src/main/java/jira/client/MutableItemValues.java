// Stand-in for the host application's set-valued attribute values put together for a new item, written from its callers.
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.almworks.util.Collections15;

public class MutableItemValues extends ItemValues {
  private final Map<DBAttribute, SortedSet> values = Collections15.hashMap();

  public MutableItemValues() {
    super(null, 0);
  }

  public void putValues(DBAttribute attribute, SortedSet set) {
    values.put(attribute, set);
  }

  public void putValues(DBAttribute attribute, LongList items) {
    SortedSet set = new TreeSet();
    for (int i = 0; i < items.size(); i++)
      set.add(items.get(i));
    values.put(attribute, set);
  }

  public Collection getAttributes() {
    return values.keySet();
  }

  public SortedSet getValues(DBAttribute attribute) {
    return values.get(attribute);
  }

  /**
   * The single value, or the set when there are several.
   */
  public Object getValue(DBAttribute attribute) {
    SortedSet set = values.get(attribute);
    if (set == null || set.isEmpty())
      return null;
    return set.size() == 1 ? set.first() : set;
  }
}
