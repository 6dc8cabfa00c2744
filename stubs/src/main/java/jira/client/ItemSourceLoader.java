// Stand-in for the host application's item source cache, written from its callers.
package jira.client;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * Item sources by key. Each source registered here is first configured by the providers that
 * use this loader.
 */
public class ItemSourceLoader {
  private final Map<Object, ItemSource> sources = Collections15.hashMap();
  private final List<AbstractItemProvider> providers = Collections15.arrayList();

  public ItemSourceLoader() {
  }

  synchronized void addProvider(AbstractItemProvider provider) {
    providers.add(provider);
  }

  public void register(Object key, ItemSource source) {
    List<AbstractItemProvider> list;
    synchronized (this) {
      list = Collections15.arrayList(providers);
    }
    for (AbstractItemProvider provider : list)
      provider.configureSource(source);
    synchronized (this) {
      sources.put(key, source);
    }
  }

  /**
   * The source registered under the key, or null.
   */
  public synchronized ItemSource get(Object key) {
    return sources.get(key);
  }
}
