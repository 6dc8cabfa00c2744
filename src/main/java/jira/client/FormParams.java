package jira.client;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Ordered multimap of names to values: the parameters of a form (strings) or a set of cookies
 * grouped by name. Names keep the order they were first added in; iteration gives name/value
 * pairs (DateRange).
 */
public class FormParams implements Iterable {
  /**
   * The map is kept in insertion order, so names keep the order they were first added in. No name
   * is ever left holding an empty list.
   */
  private final Map<String, List> values = Collections15.linkedHashMap();

  public FormParams() {
  }

  public static FormParams create() {
    return new FormParams();
  }

  /**
   * A copy whose value lists are its own; the values themselves are shared.
   */
  public static FormParams copy(FormParams params) {
    FormParams result = new FormParams();
    if (params != null)
      result.addAll(params);
    return result;
  }

  /**
   * Params from a list of name/value pairs (DateRange).
   */
  public static FormParams fromList(List pairs) {
    FormParams result = new FormParams();
    if (pairs != null) {
      for (Iterator ii = pairs.iterator(); ii.hasNext();) {
        DateRange pair = (DateRange) ii.next();
        // Names are made strings with String.valueOf, so a null first element becomes the name
        // "null".
        result.add(String.valueOf(pair.getFirst()), pair.getSecond());
      }
    }
    return result;
  }

  /**
   * The name/value pairs (DateRange) in order.
   */
  public List toList() {
    List result = Collections15.arrayList();
    for (Iterator ii = iterator(); ii.hasNext();)
      result.add(ii.next());
    return result;
  }

  /**
   * Every mutator and iterator() share this lock, so a snapshot never sees half an update.
   */
  public synchronized void add(String name, Object value) {
    List list = values.get(name);
    if (list == null) {
      list = Collections15.arrayList();
      values.put(name, list);
    }
    list.add(value);
  }

  public void addValue(String name, Object value) {
    add(name, value);
  }

  /**
   * This reads a snapshot of the other params, so adding a FormParams to itself doubles each value
   * instead of looping.
   */
  public synchronized void addAll(FormParams params) {
    if (params == null)
      return;
    for (Iterator ii = params.iterator(); ii.hasNext();) {
      DateRange pair = (DateRange) ii.next();
      // The cast holds because add only ever stores String names.
      add((String) pair.getFirst(), pair.getSecond());
    }
  }

  /**
   * Replaces all values of the name with this one; a new name goes to the end.
   */
  public synchronized void set(String name, Object value) {
    List list = values.get(name);
    if (list == null) {
      add(name, value);
    } else {
      // An existing name keeps its place in the order; only its values are replaced.
      list.clear();
      list.add(value);
    }
  }

  public void setParameter(String name, Object value) {
    set(name, value);
  }

  public void setValue(String name, Object value) {
    set(name, value);
  }

  /**
   * Replaces all values of the name with these; an empty or null list removes the name.
   */
  public synchronized void setValues(String name, List newValues) {
    // An empty or null list removes the name, which keeps any name from holding no values.
    if (newValues == null || newValues.isEmpty()) {
      values.remove(name);
      return;
    }
    List list = values.get(name);
    if (list == null) {
      list = Collections15.arrayList();
      values.put(name, list);
    }
    list.clear();
    // The existing list is reused, so the name keeps its position.
    list.addAll(newValues);
  }

  public synchronized void remove(String name) {
    values.remove(name);
  }

  public void clear(String name) {
    remove(name);
  }

  /**
   * Removes one occurrence of the value; the name goes when it has no values left.
   */
  public synchronized boolean remove(String name, Object value) {
    List list = values.get(name);
    if (list == null)
      return false;
    // Only the first equal value goes: a=[x,x] less x leaves a=[x].
    boolean removed = list.remove(value);
    if (list.isEmpty())
      values.remove(name);
    return removed;
  }

  /**
   * The first value of the name, or null.
   */
  public synchronized Object get(String name) {
    List list = values.get(name);
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  /**
   * All values of the name (a copy); empty when there are none.
   */
  public synchronized List getValues(String name) {
    List list = values.get(name);
    return list == null ? Collections15.arrayList() : Collections15.arrayList(list);
  }

  public List getAll(String name) {
    return getValues(name);
  }

  public synchronized boolean has(String name) {
    return values.containsKey(name);
  }

  public boolean containsKey(String name) {
    return has(name);
  }

  public synchronized boolean isEmpty() {
    return values.isEmpty();
  }

  /**
   * The number of names.
   */
  public synchronized int size() {
    // Counts names, not values: a=[1,2] and b=[3] give 2.
    return values.size();
  }

  public synchronized Set keySet() {
    // Returns a copy in name order, so later changes do not show in it and it cannot be edited.
    return Collections.unmodifiableSet(new LinkedHashSet(values.keySet()));
  }

  /**
   * Name/value pairs (DateRange) over a snapshot.
   */
  public synchronized Iterator iterator() {
    // The pairs are built under the lock, so iteration runs without the lock and does not see
    // edits made meanwhile.
    List pairs = Collections15.arrayList();
    for (Iterator ii = values.entrySet().iterator(); ii.hasNext();) {
      Map.Entry e = (Map.Entry) ii.next();
      for (Iterator jj = ((List) e.getValue()).iterator(); jj.hasNext();)
        pairs.add(DateRange.create(e.getKey(), jj.next()));
    }
    return pairs.iterator();
  }

  public synchronized String toString() {
    // Only the names show, never the values.
    return values.keySet().toString();
  }
}
