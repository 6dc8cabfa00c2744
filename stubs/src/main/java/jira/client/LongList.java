// Stands in for the host application's growable list of primitive longs (used by IdSelection without an import):
// the maker's long array under the name IdSelection gives it.
package jira.client;

import com.almworks.integers.LongArray;

public class LongList extends LongArray {
  public LongList() {
  }

  public LongList(LongList copyFrom) {
    addAll(copyFrom);
  }
}
