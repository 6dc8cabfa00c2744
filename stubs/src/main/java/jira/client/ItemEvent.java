// Stand-in for the host application's event about items changed in the database, written from its callers.
package jira.client;

public class ItemEvent {
  private long item;
  private long icn;
  private boolean finished;

  public ItemEvent() {
  }

  /**
   * The item written, and the ICN of the write.
   */
  public ItemEvent(long item, long icn) {
    this.item = item;
    this.icn = icn;
  }

  public long getItem() {
    return item;
  }

  public long getIcn() {
    return icn;
  }

  public void finish() {
    finished = true;
  }

  public boolean isFinished() {
    return finished;
  }
}
