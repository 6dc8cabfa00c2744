/*
 * Orders field definition maps by their KEY string, putting null maps and maps with null keys
 * first.
 */
package jira.client;

import java.util.Comparator;
import java.util.Map;

import org.almworks.util.Util;

final class MapKeyComparator implements Comparator {

  public int compareKeys(java.util.Map map, java.util.Map map1) {
    // Rules in order: the same reference gives 0; a null map sorts first; equal keys, including
    // two nulls, give 0; a null key sorts first; otherwise natural string order applies, so "a"
    // before "b" gives a negative result.
    if(map == map1)
      return 0;
    if(map == null || map1 == null)
      return map == null ? -1 : 1;
    String s = FieldMapKeys.KEY.getFrom(map);
    String s1 = FieldMapKeys.KEY.getFrom(map1);
    if (Util.equals(s, s1))
      return 0;
    if (s == null || s1 == null)
      return s == null ? -1 : 1;
    return s.compareTo(s1);
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareKeys((java.util.Map) o1, (java.util.Map) o2);
  }
}
