// Stand-in for the host application's labels of UI actions by id, written from its callers.
package jira.client;

import java.util.Collections;
import java.util.Map;

public class ActionLabels {
  /** No labels of its own: actions show their names. */
  public static final Map DEFAULT = Collections.EMPTY_MAP;

  private ActionLabels() {
  }
}
