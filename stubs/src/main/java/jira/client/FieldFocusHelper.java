// Stand-in for the host application's helper giving a field the initial focus, written from its callers.
package jira.client;

import javax.swing.JComponent;

public class FieldFocusHelper {
  public static final String INITIAL_FOCUS = "initialFocus";

  public static void install(JComponent field) {
    field.putClientProperty(INITIAL_FOCUS, Boolean.TRUE);
  }
}
