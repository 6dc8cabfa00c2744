// Stand-in for the host application's typed client property of Swing components, written from its callers.
package jira.client;

import javax.swing.JComponent;

public class ComponentProperty<T> {
  private final String name;

  private ComponentProperty(String name) {
    this.name = name;
  }

  public static <T> ComponentProperty<T> create(String name) {
    return new ComponentProperty<T>(name);
  }

  @SuppressWarnings("unchecked")
  public T getClientValue(JComponent component) {
    return (T) component.getClientProperty(this);
  }

  public void putClientValue(JComponent component, T value) {
    component.putClientProperty(this, value);
  }

  public String toString() {
    return name;
  }
}
