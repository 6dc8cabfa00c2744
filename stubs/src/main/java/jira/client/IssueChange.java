// Stand-in for the host application's update of one issue: its connection, state and links, and the links marked.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class IssueChange implements ConnectionScope {
  private final Object connection;
  private final ItemState status;
  private final List<IssueLink> links;
  private final List<Integer> marked = Collections15.arrayList();

  public IssueChange(Object connection, ItemState status, List<IssueLink> links) {
    this.connection = connection;
    this.status = status;
    this.links = links;
  }

  public Object getConnectionObject() {
    return connection;
  }

  public ItemState getStatus() {
    return status;
  }

  public List<IssueLink> getLinks() {
    return links;
  }

  public void markLink(int index) {
    marked.add(index);
  }

  public List<Integer> getMarkedLinks() {
    return marked;
  }
}
