// Stand-in for the maker's utility library class org.almworks.util.Collections15, written from its callers.
package org.almworks.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Typed factories for the JDK collections. Copies taken from null give empty collections.
 */
public class Collections15 {
  private Collections15() {
  }

  public static <E> ArrayList<E> arrayList() {
    return new ArrayList<E>();
  }

  public static <E> ArrayList<E> arrayList(int initialCapacity) {
    return new ArrayList<E>(initialCapacity);
  }

  public static <E> ArrayList<E> arrayList(Collection<? extends E> collection) {
    return collection == null ? new ArrayList<E>() : new ArrayList<E>(collection);
  }

  public static <E> ArrayList<E> arrayList(E... elements) {
    ArrayList<E> result = new ArrayList<E>(elements == null ? 0 : elements.length);
    if (elements != null)
      Collections.addAll(result, elements);
    return result;
  }

  public static <T> T[] arrayCopy(T[] array) {
    return array == null ? null : array.clone();
  }

  public static <T> Collection<T> emptyCollection() {
    return Collections.emptyList();
  }

  public static <T> Iterator<T> emptyIterator() {
    return Collections.<T>emptyList().iterator();
  }

  public static <T> List<T> emptyList() {
    return Collections.emptyList();
  }

  public static <K, V> Map<K, V> emptyMap() {
    return Collections.emptyMap();
  }

  public static <K, V> HashMap<K, V> hashMap() {
    return new HashMap<K, V>();
  }

  public static <K, V> HashMap<K, V> hashMap(Map<? extends K, ? extends V> map) {
    return map == null ? new HashMap<K, V>() : new HashMap<K, V>(map);
  }

  public static <T> HashSet<T> hashSet() {
    return new HashSet<T>();
  }

  public static <T> HashSet<T> hashSet(int initialCapacity) {
    return new HashSet<T>(initialCapacity);
  }

  public static <T> HashSet<T> hashSet(Collection<? extends T> collection) {
    return collection == null ? new HashSet<T>() : new HashSet<T>(collection);
  }

  public static <T> HashSet<T> hashSet(T... elements) {
    HashSet<T> result = new HashSet<T>();
    if (elements != null)
      Collections.addAll(result, elements);
    return result;
  }

  /**
   * Wraps an iterator for a for-each loop; the result can be iterated only once.
   */
  public static <T> Iterable<T> iterableOnce(final Iterator<T> iterator) {
    return new Iterable<T>() {
      private boolean used = false;

      public Iterator<T> iterator() {
        if (used)
          throw new IllegalStateException("already iterated");
        used = true;
        return iterator == null ? Collections15.<T>emptyIterator() : iterator;
      }
    };
  }

  public static <K, V> LinkedHashMap<K, V> linkedHashMap() {
    return new LinkedHashMap<K, V>();
  }

  public static <T> LinkedHashSet<T> linkedHashSet() {
    return new LinkedHashSet<T>();
  }

  public static <T> LinkedHashSet<T> linkedHashSet(T... elements) {
    LinkedHashSet<T> result = new LinkedHashSet<T>();
    if (elements != null)
      Collections.addAll(result, elements);
    return result;
  }

  /**
   * An unmodifiable set of the given elements.
   */
  public static <T> Set<T> set(T... elements) {
    return Collections.unmodifiableSet(linkedHashSet(elements));
  }

  /**
   * A new set holding the elements of both collections, first ones first.
   */
  public static <T> Set<T> setUnion(Collection<? extends T> first, Collection<? extends T> second) {
    LinkedHashSet<T> result = new LinkedHashSet<T>();
    if (first != null)
      result.addAll(first);
    if (second != null)
      result.addAll(second);
    return result;
  }

  public static <T extends Comparable<? super T>> ArrayList<T> sortedArrayList(T... elements) {
    ArrayList<T> result = arrayList(elements);
    Collections.sort(result);
    return result;
  }

  public static <T> TreeSet<T> treeSet() {
    return new TreeSet<T>();
  }

  public static <T> List<T> unmodifiableListCopy(Collection<? extends T> collection) {
    if (collection == null || collection.isEmpty())
      return Collections.emptyList();
    return Collections.unmodifiableList(new ArrayList<T>(collection));
  }

  public static <T> List<T> unmodifiableListCopy(T... elements) {
    if (elements == null || elements.length == 0)
      return Collections.emptyList();
    return Collections.unmodifiableList(new ArrayList<T>(Arrays.asList(elements)));
  }

  public static <K, V> Map<K, V> unmodifiableMapCopy(Map<? extends K, ? extends V> map) {
    if (map == null || map.isEmpty())
      return Collections.emptyMap();
    return Collections.unmodifiableMap(new LinkedHashMap<K, V>(map));
  }

  public static <T> Set<T> unmodifiableSetCopy(Collection<? extends T> collection) {
    if (collection == null || collection.isEmpty())
      return Collections.emptySet();
    return Collections.unmodifiableSet(new LinkedHashSet<T>(collection));
  }

  public static <T> Set<T> unmodifiableSetCopy(T... elements) {
    if (elements == null || elements.length == 0)
      return Collections.emptySet();
    return Collections.unmodifiableSet(linkedHashSet(elements));
  }

  /**
   * An unmodifiable copy of the union of the given collections, taken when called.
   */
  public static <T> Set<T> unmodifiableSetUnion(Collection<? extends T>... collections) {
    LinkedHashSet<T> result = new LinkedHashSet<T>();
    if (collections != null)
      for (int i = 0; i < collections.length; i++)
        if (collections[i] != null)
          result.addAll(collections[i]);
    return Collections.unmodifiableSet(result);
  }
}
