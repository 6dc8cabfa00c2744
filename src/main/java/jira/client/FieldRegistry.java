package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.detach.Lifespan;

/**
 * The issue fields of the provider's schema and the workflow actions offered on issues.
 */
public class FieldRegistry {
  private final List fields;
  /**
   * There is one action set for the registry's whole life, and getWorkflowActions always hands out
   * this same object.
   */
  private final WorkflowActionSet workflowActions = new WorkflowActionSet();
  private boolean started;

  public FieldRegistry(List fields) {
    this.fields = fields == null ? Collections15.arrayList() : Collections15.arrayList(fields);
  }

  /**
   * Marks the registry as serving for the lifespan; a second start is ignored.
   */
  public synchronized void start(Lifespan life) {
    // The flag is tested and set under the lock, so only the first of several starts takes effect.
    // The lifespan itself is never kept.
    if (started)
      return;
    started = true;
  }

  public synchronized boolean isStarted() {
    return started;
  }

  public List getFields() {
    return Collections15.arrayList(fields);
  }

  public WorkflowActionSet getWorkflowActions() {
    return workflowActions;
  }
}
