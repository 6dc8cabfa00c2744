// Stand-in for the host application's list helpers, written from its callers.
package jira.client;

import java.util.Collections;
import java.util.List;

public class Lists {
  private Lists() {
  }

  public static List readOnly(List list) {
    return Collections.unmodifiableList(list);
  }
}
