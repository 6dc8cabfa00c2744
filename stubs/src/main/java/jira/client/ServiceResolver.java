// Stand-in for the host application's lookup of services by role, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class ServiceResolver {
  private final Map<TypedKey, Object> services = Collections15.hashMap();

  public synchronized void register(TypedKey role, Object service) {
    services.put(role, service);
  }

  /**
   * The service under the role, or null.
   */
  public synchronized Object getService(TypedKey role) {
    return services.get(role);
  }
}
