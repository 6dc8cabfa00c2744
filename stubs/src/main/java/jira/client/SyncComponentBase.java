// Stand-in for the host application's base of a connection's sync component: its progress, task context, event bus and status.
package jira.client;

public abstract class SyncComponentBase {
  /** The sync component of a connection, in the connection's container. */
  public static final Role<SyncComponentBase> ROLE = Role.create("syncComponent", SyncComponentBase.class);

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

  /**
   * Lets the component check its connection before a run (it may disable itself).
   */
  public void checkConnection() {
  }

  /**
   * Runs one sync request as the host's scheduler does: a disabled component does not run; null when
   * it did not run or its connection was not ready.
   */
  public DateRange runSync(SyncRequest request) {
    checkConnection();
    if (statusModel.get() == SyncStatus.DISABLED)
      return null;
    return executeSync(request);
  }

  /**
   * What the run posted (failures of single items, for example).
   */
  public EventBus getSyncInfo() {
    return syncInfo;
  }
}
