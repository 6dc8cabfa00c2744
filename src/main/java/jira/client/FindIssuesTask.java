/*
 * Runs a FIND_ISSUES search for the given keys and forwards each found issue to the listener,
 * skipping repeats by issue key unless a reload is asked for. Through the IssueTask hooks, the
 * listener is reset when execution starts and finished when it ends. tryStart is a one-shot latch,
 * separate from IssueTask's own started flag.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

public class FindIssuesTask extends IssueTask {
  private final Collection keys;

  private final IssueEventListener listener;
  private final ProgressListener progress2;
  private final int count;
  /**
   * Keys already passed to loadIssue; the unmodifiable view below backs getLoadedCount.
   */
  private final Set loaded = Collections15.hashSet();
  private final Set loadedView = Collections.unmodifiableSet(loaded);
  private final Integer total;

  private boolean started2;

  public FindIssuesTask(IssueContext context, Collection keys, IssueEventListener listener, ProgressListener progress2,
    int count, ComponentContext componentContext, Integer total)
  {
    super(TaskKind.FIND_ISSUES, context, componentContext);
    // A missing progress listener is replaced by a new one, so getProgress never returns null.
    this.progress2 = progress2 != null ? progress2 : new ProgressListener();
    assert keys != null : this;
    assert listener != null : this;
    this.keys = keys;
    this.listener = listener;
    this.count = count;
    this.total = total;
  }

  public Collection getKeys() {
    return Collections.unmodifiableCollection(keys);
  }

  public int getCount() {
    return count;
  }

  /**
   * Example: loading key A twice with reload false reports A once; with reload true the second
   * call reports it again, while the loaded count stays 1.
   */
  public void loadIssue(IssueData issue, boolean reload) {
    String key = (String) issue.getValue(IssueField.key);
    boolean add = loaded.add(key);
    if (!add)
      Log.debug("already loaded: " + key);
    if (add || reload)
      listener.onIssue(issue);
  }

  public int getLoadedCount() {
    return loadedView.size();
  }

  public Integer getTotal() {
    return total;
  }

  @Override
  protected void onStart() {
    listener.reset();
  }

  @Override
  protected void onFinish() {
    listener.finish();
  }

  public ProgressListener getProgress() {
    return progress2;
  }

  public long getDataLength() {
    AuthRequest store = getStore();
    return ((JiraConnection) store.get(AttributeKeys.CONNECTION)).getSize();
  }

  public boolean tryStart() {
    if (started2)
      return false;
    started2 = true;
    return true;
  }
}
