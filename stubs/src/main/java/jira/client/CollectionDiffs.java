// Stand-in for the host application's collection helpers: the difference of two sets.
package jira.client;

import java.util.Set;

import org.almworks.util.Collections15;

public class CollectionDiffs {
  /**
   * (added, removed): what the second set has and the first lacks, and the other way round.
   */
  public static <T> DateRange<Set<T>, Set<T>> diff(Set<T> before, Set<T> after) {
    Set<T> added = Collections15.hashSet(after);
    added.removeAll(before);
    Set<T> removed = Collections15.hashSet(before);
    removed.removeAll(after);
    return DateRange.of(added, removed);
  }
}
