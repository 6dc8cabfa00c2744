// Stand-in for the host application's context in which a UI action updates its state, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class UpdateContext {
  private final Map<TypedKey, Object> sources = Collections15.hashMap();

  public UpdateContext() {
  }

  public synchronized void putSourceObject(TypedKey role, Object source) {
    sources.put(role, source);
  }

  /**
   * The object the action's place offers under the role, or null.
   */
  public synchronized Object getSourceObject(TypedKey role) {
    return sources.get(role);
  }
}
