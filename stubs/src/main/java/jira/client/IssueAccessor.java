// Stand-in for the host application's item views: access to the item store.
package jira.client;

public class IssueAccessor {
  private final IssueStore store;

  public IssueAccessor(IssueStore store) {
    this.store = store;
  }

  public IssueStore getStore() {
    return store;
  }

  public static final Role ROLE = Role.create(IssueAccessor.class);
}
