// Stand-in for the host application's set helpers: plain java.util sets.
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SetUtil {
  private SetUtil() {
  }

  /**
   * An unmodifiable set of the elements of both collections.
   */
  public static Set combine(Collection first, Collection second) {
    Set result = new LinkedHashSet();
    if (first != null)
      result.addAll(first);
    if (second != null)
      result.addAll(second);
    return Collections.unmodifiableSet(result);
  }
}
