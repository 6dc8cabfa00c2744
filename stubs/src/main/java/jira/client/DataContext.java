// Stand-in for the host application's data context of a provider, written from its callers.
package jira.client;

public class DataContext {
  private final ItemSourceLoader itemCache;

  public DataContext(ItemSourceLoader itemCache) {
    this.itemCache = itemCache;
  }

  public ItemSourceLoader getItemCache() {
    return itemCache;
  }
}
