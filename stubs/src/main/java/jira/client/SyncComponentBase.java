// Stand-in for the host application's base of a connection's sync component: its progress, task context, event bus and status.
package jira.client;

public abstract class SyncComponentBase {
  protected final Progress progress = new Progress();
  protected final ComponentContext session = new ComponentContext();
  protected final EventBus syncInfo = new EventBus();
  protected final AtomicRef statusModel = AtomicRef.create(SyncStatus.PENDING);
  private final SyncTypes types;

  protected SyncComponentBase(SyncTypes types) {
    this.types = types;
  }

  public ComponentContainer getContainer() {
    return types.getContainer();
  }

  protected abstract DateRange executeSync(SyncRequest request);
}
