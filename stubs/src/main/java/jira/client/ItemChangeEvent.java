// Stand-in for the host application's synchronization log entry about one item, written from its callers.
package jira.client;

public class ItemChangeEvent extends SyncEvent {
  private final long itemId;
  private final Object kind;

  public ItemChangeEvent(long when, String message, long itemId, Object kind) {
    super(when, message);
    this.itemId = itemId;
    this.kind = kind;
  }

  public long getItemId() {
    return itemId;
  }

  public Object getKind() {
    return kind;
  }

  /**
   * Adds this event to the sink.
   */
  public void addTo(EventSink sink) {
    sink.addEvents(this);
  }
}
