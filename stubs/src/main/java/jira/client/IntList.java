// Stands in for the host application's growable list of primitive ints (used by IdSelection without an import):
// the maker's int array under the name IdSelection gives it.
package jira.client;

import com.almworks.integers.IntArray;

public class IntList extends IntArray {
  public IntList() {
  }

  public IntList(int capacity) {
  }

  public IntList(IntList copyFrom) {
    super(copyFrom);
  }
}
