// Stand-in for the host application's link of an updated issue: its index, the connection item and the target item.
package jira.client;

public class IssueLink {
  private final int index;
  private final long connectionItem;
  private final long target;

  public IssueLink(int index, long connectionItem, long target) {
    this.index = index;
    this.connectionItem = connectionItem;
    this.target = target;
  }

  public int getIndex() {
    return index;
  }

  public long getConnectionItem() {
    return connectionItem;
  }

  public long getTarget() {
    return target;
  }
}
