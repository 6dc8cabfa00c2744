// Stand-in for the host application's service locator (one service object per class), written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class Services {
  private static final Map<Class, Object> SERVICES = Collections15.hashMap();

  private Services() {
  }

  public static synchronized void register(Class serviceClass, Object service) {
    SERVICES.put(serviceClass, service);
  }

  /**
   * The service of the class, or null.
   */
  public static synchronized Object find(Class serviceClass) {
    return SERVICES.get(serviceClass);
  }

  /**
   * The service of the class; throws when none is registered.
   */
  public static Object require(Class serviceClass) {
    Object service = find(serviceClass);
    if (service == null)
      throw new IllegalStateException("no service " + serviceClass.getName());
    return service;
  }
}
