// Stand-in for the host application's place where UI actions run (a window with its selection), written from its callers.
package jira.client;

public interface ActionHost {
  /** The place where actions run, as an action's context offers it. */
  org.almworks.util.TypedKey ROLE = org.almworks.util.TypedKey.create("actionHost");

  /**
   * Carries out the action in this host.
   */
  void perform(Object action);

  /**
   * Runs a drop handler on the item shown in the area, as a drop on it does.
   */
  void drop(ItemWrapper area, AbstractDropHandler handler);
}
