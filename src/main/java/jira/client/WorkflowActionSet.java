package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The workflow actions known for a provider or a connection, in the order they were added.
 */
public class WorkflowActionSet {
  private final List actions = Collections15.arrayList();

  public WorkflowActionSet() {
  }

  public synchronized void add(Object action) {
    // Duplicates by equals are dropped, so an action keeps the position where it was first added.
    if (!actions.contains(action))
      actions.add(action);
  }

  /**
   * A copy of the actions.
   */
  public synchronized List getActions() {
    // Copied under the lock, so callers can iterate while others add.
    return Collections15.arrayList(actions);
  }
}
