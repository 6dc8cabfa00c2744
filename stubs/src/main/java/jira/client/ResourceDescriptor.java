// Stand-in for the host application's description of a resource bundle, written from its callers.
package jira.client;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Names a bundle and the class loader that finds it; the bundle is loaded on first use.
 */
public class ResourceDescriptor {
  private final String bundleName;
  private final ResourceKind kind;
  private final ClassLoader loader;
  private ResourceBundle bundle;

  public ResourceDescriptor(String bundleName, ResourceKind kind, ClassLoader loader) {
    this.bundleName = bundleName;
    this.kind = kind;
    this.loader = loader;
  }

  public String getBundleName() {
    return bundleName;
  }

  public ResourceKind getKind() {
    return kind;
  }

  /**
   * The bundle, or null when it cannot be found.
   */
  public synchronized ResourceBundle getBundle() {
    if (bundle == null) {
      try {
        bundle = ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader);
      } catch (MissingResourceException e) {
        return null;
      }
    }
    return bundle;
  }
}
