// Stand-in for the host application's set of keys a field model depends on, written from its callers.
package jira.client;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

public class Dependencies {
  private final List<Object> keys = Collections15.arrayList();

  public void add(Object key) {
    keys.add(key);
  }

  public void collectInto(Collection result) {
    result.addAll(keys);
  }
}
