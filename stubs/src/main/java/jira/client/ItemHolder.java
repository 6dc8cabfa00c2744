// Stand-in for the host application's holder of an editor field's chosen item, written from its callers.
package jira.client;

public class ItemHolder {
  private final IssueTypeController model;
  private ListItem item;

  public ItemHolder(IssueTypeController model) {
    this.model = model;
  }

  public IssueTypeController getModel() {
    return model;
  }

  public void setItem(ListItem item) {
    this.item = item;
  }

  public ListItem getItem() {
    return item;
  }
}
