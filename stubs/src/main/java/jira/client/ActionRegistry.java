// Stand-in for the host application's registry of UI actions, written from its callers.
package jira.client;

import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

/**
 * UI actions by their ids; a later registration under an id replaces the earlier one.
 */
public class ActionRegistry {
  private final Map<String, Object> actions = Collections15.linkedHashMap();

  public ActionRegistry() {
  }

  public synchronized void register(String id, Object action) {
    actions.put(id, action);
  }

  /**
   * The action registered under the id, or null.
   */
  public synchronized Object getAction(String id) {
    return actions.get(id);
  }

  public synchronized List<String> getIds() {
    return Collections15.arrayList(actions.keySet());
  }
}
