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

  /**
   * Performs the action registered under the id in the context, as a click does, and tells what was
   * done: a UI action runs (CantPerform when it is disabled there), an editor kind opens its editor
   * (CannotPerformException when it cannot open there), and a plain id runs the host's own action of
   * the place (the open editor's commit or discard), if the place offers one.
   */
  public String perform(String id, ActionContext context) {
    Object action = getAction(id);
    if (action == null)
      throw new CantPerform("nothing is registered under " + id);
    if (action instanceof BaseAction) {
      ((BaseAction) action).actionPerformed(context);
      return "performed \"" + action + "\"";
    }
    if (action instanceof EditFeature)
      return "opened " + EditorWindow.open((EditFeature) action, context);
    EditorWindow editor = (EditorWindow) context.findSourceObject(EditorWindow.ROLE);
    if (editor != null && editor.handles(id))
      return editor.perform(id);
    throw new CantPerform(id + " is registered as a bare id, with no action of the host or the connector behind it here");
  }
}
