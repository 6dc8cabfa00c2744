// Stand-in for the host application's binding of a component found by name in a panel, written from its callers.
package jira.client;

import java.awt.Component;
import java.awt.Container;

public class NameBinding {
  private final Container root;
  private final String name;

  public NameBinding(Container root, String name) {
    this.root = root;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * The component under the root with the name, or null.
   */
  public Component find() {
    return find(root);
  }

  private Component find(Container container) {
    for (Component c : container.getComponents()) {
      if (name != null && name.equals(c.getName()))
        return c;
      if (c instanceof Container) {
        Component found = find((Container) c);
        if (found != null)
          return found;
      }
    }
    return null;
  }
}
