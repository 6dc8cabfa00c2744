// Stand-in for the host application's registry of resource bundles, written from its callers.
package jira.client;

import java.util.List;
import java.util.ResourceBundle;

import org.almworks.util.Collections15;

public class ResourceRegistry {
  private static final ResourceRegistry INSTANCE = new ResourceRegistry();

  private final List<ResourceDescriptor> descriptors = Collections15.arrayList();

  public static ResourceRegistry getInstance() {
    return INSTANCE;
  }

  public synchronized void register(ResourceDescriptor descriptor) {
    descriptors.add(descriptor);
  }

  /**
   * The text under the key in the first registered bundle that has it, or null.
   */
  public String getString(String key) {
    List<ResourceDescriptor> list;
    synchronized (this) {
      list = Collections15.arrayList(descriptors);
    }
    for (ResourceDescriptor descriptor : list) {
      ResourceBundle bundle = descriptor.getBundle();
      if (bundle != null && bundle.containsKey(key))
        return bundle.getString(key);
    }
    return null;
  }
}
