// Stand-in for the host application's resource service, written from its callers.
package jira.client;

/**
 * Texts of the bundles registered in the ResourceRegistry.
 */
public class ResourceService {
  public ResourceService() {
  }

  public String getString(String key) {
    return ResourceRegistry.getInstance().getString(key);
  }
}
