/*
 * Keeps a sorted, duplicate-free set of integer ids in an issue environment, under a key derived
 * from a method name. Instances created with different names therefore keep separate sets in the
 * same environment.
 */
package jira.client;

import com.almworks.integers.IntArray;
import com.almworks.items.api.DBAttribute;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.TypedKey;

public class KnownKeys {
  private final TypedKey key;

  public KnownKeys(String methodName) {
    // Example: name "load" gives key "load/knownKeys".
    key = TypedKey.create(methodName + "/knownKeys");
  }

  public void addKnown(MutableIssueEnvironment env, int id) {
    IntArray known = (IntArray) env.getValue(key);
    if (known == null) {
      known = new IntArray();
      env.putValue(key, known);
    }
    known.add(id);
    // Sorting and deduplicating after every add keeps the binary search in isKnown valid. Example:
    // adding 5 to [3,5,7] leaves [3,5,7].
    known.sortUnique();
  }

  public boolean isKnown(IssueEnvironment env, int id) {
    IntArray known = (IntArray) env.getValue(key);
    // No set yet means no id is known.
    return known != null && known.binarySearch(id) >= 0;
  }

  public void addKnownFrom(MutableIssueEnvironment env, List issues, DBAttribute unknownField) {
    for (Iterator it = issues.iterator(); it.hasNext();) {
      ItemSnapshot issue = (ItemSnapshot) it.next();
      Integer first = (Integer) issue.getValue(unknownField);
      // Items with no value for the attribute are skipped.
      if (first != null) addKnown(env, first.intValue());
    }
  }
}
