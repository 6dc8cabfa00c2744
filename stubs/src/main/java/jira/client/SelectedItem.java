// Stand-in for the host application's reference to an item in a UI selection: its owner (connection) and status.
package jira.client;

public class SelectedItem {
  public static final Query QUERY = new Query("itemRefs");

  private final long itemId;
  private final Object owner;
  private final Status status;

  public SelectedItem(long itemId, Object owner, Status status) {
    this.itemId = itemId;
    this.owner = owner;
    this.status = status;
  }

  public long getItemId() {
    return itemId;
  }

  public Object getOwner() {
    return owner;
  }

  public Status getStatus() {
    return status;
  }

  public enum Status {
    VALID,
    INVALID;

    public boolean isInvalid() {
      return this == INVALID;
    }
  }
}
