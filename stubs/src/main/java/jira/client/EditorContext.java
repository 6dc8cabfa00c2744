// Stand-in for the host application's editor context: the mode set for each field.
package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

public class EditorContext {
  private final Map<Object, Modes> modes = Collections15.hashMap();

  public void set(Object field, Modes mode) {
    modes.put(field, mode);
  }

  public Modes get(Object field) {
    return modes.get(field);
  }
}
