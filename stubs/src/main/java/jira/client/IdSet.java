// Stand-in for the host application's sorted set of item ids.
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;

public class IdSet extends LongArray {
  public IdSet() {
  }

  public static IdSet of(LongList ids) {
    IdSet set = new IdSet();
    set.addAll(ids);
    set.sortUnique();
    return set;
  }

  /**
   * Adds the id unless it is already in the set.
   */
  public void include(long id) {
    if (!contains(id)) {
      add(id);
      sortUnique();
    }
  }
}
