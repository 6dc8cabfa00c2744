/*
 * Compares the server and local watcher sets and chooses the action. No difference stores no watch
 * change. A single difference involving the id from CurrentIssue.idOf becomes a watch or unwatch
 * toggle. Anything else becomes add and remove WatchersToggle actions, and the server's watcher
 * names are saved as the original.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Util;

final class WatchersChangeDetector extends ChangeDetector {
  @Override
  public void update(ItemVersion used, ItemVersion server, ActionStateSink out) {
    Set serverWatchers = Util.NN((Set) server.get(IssueAttributes.WATCHERS), Collections.<Object>emptySet());
    Set usedWatchers = Util.NN((Set) used.get(IssueAttributes.WATCHERS), Collections.<Object>emptySet());
    DateRange diff = CollectionUtil.split(serverWatchers, usedWatchers);
    Collection added = (Collection) diff.first();
    Collection removed = (Collection) diff.second();
    int changes = added.size() + removed.size();
    if (changes == 0) {
      VoteToggle.storeWatch(null, out);
      return;
    }
    Long self = CurrentIssue.idOf(used);
    if (changes == 1 && self != null && (added.contains(self) || removed.contains(self))) {
      VoteToggle.storeWatch(!added.isEmpty(), out);
      return;
    }
    WatchersToggle.storeWatchers(added, used, true, out);
    WatchersToggle.storeWatchers(removed, used, false, out);
    Object originalValue = WatchersToggle.collectWatchers(serverWatchers, used);
    out.putValue(WatchersToggle.ORIGINAL_WATCHERS_KEY, originalValue);
  }
}
