/*
 * Upload action that adds or removes a set of watcher user names on an issue. storeWatchers turns
 * user item ids into names and enables a toggle only for a non-empty set. isAvailable requires the
 * server's current watchers to equal the original names saved by the change detector. validate
 * checks that added names are present or removed names are absent, records that outcome under its
 * own confirm key, and marks the watch attributes only when the opposite direction has also been
 * confirmed.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class WatchersToggle implements UploadAction {
  public static ChangeDetector updater = new WatchersChangeDetector();

  static void storeWatchers(Collection voterIds, ItemVersion issue, boolean add, ActionStateSink out) {
    Set values = collectWatchers(voterIds, issue);
    out.setActionEnabled(new WatchersToggle(values, add), !values.isEmpty());
  }

  static Set collectWatchers(Collection voterIds, ItemVersion issue) {
    Set values = org.almworks.util.Collections15.hashSet();
    for (Iterator ii = voterIds.iterator(); ii.hasNext();) {
      Long userId = (Long) ii.next();
      ItemVersion item = issue.itemAt(userId);
      // Names come from each user item's USER attribute; duplicate names collapse in the set.
      String watcher = item.getValue(UserAttributes.USER);
      values.add(watcher);
    }
    return values;
  }

  public static UploadMethod type = new WatchersUploader(WatchersToggle.class, true);
  private static final List TYPES = Collections.singletonList(type);
  private static final TypedKey ADD_CONFIRM_KEY = TypedKey.create("confirmAddWatchers");
  private static final TypedKey REMOVE_CONFIRM_KEY = TypedKey.create("confirmRemoveWatchers");
  static final TypedKey ORIGINAL_WATCHERS_KEY = TypedKey.create("originalWatchers");

  final Set watchers;
  final boolean add;

  private WatchersToggle(Set watchers, boolean add) {
    this.watchers = watchers;
    this.add = add;
  }

  @Override
  public Collection getFieldIds() {
    return Collections.singleton(IssueField.watchers);
  }

  @Override
  public boolean isAvailable(IssueData data, MutableIssueEnvironment env) {
    Object originalWatchers = env.getValue(ORIGINAL_WATCHERS_KEY);
    Set oldWatchers = Collections15.hashSet((Collection) data.getValue((TypedKey) IssueField.watchers));
    // Any change to the server's watchers since preparation makes the action unavailable.
    return Util.equals(originalWatchers, oldWatchers);
  }

  @Override
  public List getTargets() {
    return TYPES;
  }

  @Override
  public boolean validate(IssueData data, MutableIssueEnvironment env, UploadClock out) {
    Set oldWatchers = Collections15.hashSet((Collection) data.getValue(IssueField.watchers));
    // Example: adding {a, b} is ok when the server lists a, b and c; removing {a} is ok only when
    // a is absent.
    boolean ok = add ? oldWatchers.containsAll(watchers) : !CollectionUtil.intersects(oldWatchers, watchers);
    Boolean confirmation = (Boolean) env.getValue(confirmKey(!add));
    if (ok && Boolean.TRUE.equals(confirmation)) {
      out.add(IssueAttributes.WATCHING);
      out.add(IssueAttributes.WATCHERS);
      out.add(IssueAttributes.WATCH_MARK);
    }
    // The opposite key is read before this one is written, so the toggle validated second sees the
    // first one's result and marks the attributes.
    env.putValue(confirmKey(add), ok);
    return ok;
  }

  private static TypedKey confirmKey(boolean isAdd) {
    return isAdd ? ADD_CONFIRM_KEY : REMOVE_CONFIRM_KEY;
  }

  @Override
  public void applyTo(IssueContext2 context, ItemRef flagTo) {
    // nothing
  }

  @Override
  public String getName() {
    return add ? "add watchers" : "remove watchers";
  }

  @Override
  public String toString() {
    return "Watchers " + (add ? "+" : "-") + watchers;
  }
}
