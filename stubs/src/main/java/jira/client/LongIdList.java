// Stand-in for the host application's list of item ids: a growable list of longs, equal to a list with the same ids in order.
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;

public class LongIdList extends LongArray {
  public boolean equals(Object o) {
    if (!(o instanceof LongList))
      return false;
    LongList other = (LongList) o;
    if (other.size() != size())
      return false;
    for (int i = 0; i < size(); i++)
      if (other.get(i) != get(i))
        return false;
    return true;
  }

  public int hashCode() {
    int hash = 1;
    for (int i = 0; i < size(); i++)
      hash = 31 * hash + (int) (get(i) ^ (get(i) >>> 32));
    return hash;
  }
}
