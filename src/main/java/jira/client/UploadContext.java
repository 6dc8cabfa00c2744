/*
 * State of one upload run: a fixed list of actions, the set of actions marked changed by the
 * callback, and the resulting issue. The issue context is shared with the IssueContext2 that
 * created the run.
 */
package jira.client;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;

public class UploadContext {
  private final List items;
  /**
   * Being a set, marking an action twice counts once, and markChanged then returns false.
   */
  private final Set changed;
  private IssueData issue;
  /**
   * Package-private, so code in the package reads it directly as well as through getContext.
   */
  final IssueContext2 context;

  public UploadContext(IssueContext2 context, List items) {
    this.context = context;
    this.changed = Collections15.hashSet();
    this.items = items;
  }

  public IssueContext2 getContext() {
    return context;
  }

  public List getItems() {
    return items;
  }

  public boolean markChanged(UploadAction uploadAction) {
    return changed.add(uploadAction);
  }

  public void unmarkChanged(UploadAction action) {
    changed.remove(action);
  }

  public void clearChanged() {
    changed.clear();
  }

  public Set getChanged() {
    return Collections.unmodifiableSet(changed);
  }

  public void setIssue(IssueData issue) {
    this.issue = issue;
  }

  public IssueData getIssue() {
    return issue;
  }
}
