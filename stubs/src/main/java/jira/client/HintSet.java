// Stand-in for the host application's set of hints of one item, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class HintSet {
  private final List<ItemHint> hints = Collections15.arrayList();

  public synchronized void add(ItemHint hint) {
    if (!hints.contains(hint))
      hints.add(hint);
  }

  public synchronized List<ItemHint> getHints() {
    return Collections15.arrayList(hints);
  }
}
