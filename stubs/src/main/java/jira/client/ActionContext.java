// Stand-in for the host application's context in which a UI action runs, written from its callers.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

public class ActionContext {
  private final Map<TypedKey, Object> sources = Collections15.hashMap();

  public ActionContext() {
  }

  public synchronized void putSourceObject(TypedKey role, Object source) {
    sources.put(role, source);
    update.putSourceObject(role, source);
  }

  private final UpdateContext update = new UpdateContext();

  /**
   * The same place's objects as an action's update sees them.
   */
  public UpdateContext getUpdateContext() {
    return update;
  }

  /**
   * The object the action's place offers under the role; a role the place does not offer makes the
   * action unable to run there (CantPerform), as the host disables it.
   */
  public synchronized Object getSourceObject(TypedKey role) {
    return UpdateContext.offered(role, sources.get(role));
  }

  /**
   * The object offered under the role, or null: the host's own look-up of what a place may offer.
   */
  public synchronized Object findSourceObject(TypedKey role) {
    return sources.get(role);
  }

  private java.awt.Component component;

  public void setComponent(java.awt.Component component) {
    this.component = component;
  }

  /**
   * The component the action was invoked on, or null.
   */
  public java.awt.Component getComponent() {
    return component;
  }

  /**
   * The objects offered under the role: a stored list, or a list of the single object, or empty.
   */
  public synchronized java.util.List getSourceCollection(TypedKey role) {
    Object source = sources.get(role);
    if (source instanceof java.util.List)
      return (java.util.List) source;
    java.util.List list = Collections15.arrayList();
    if (source != null)
      list.add(source);
    return list;
  }
}
