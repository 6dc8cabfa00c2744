// Stand-in for the host application's request to recheck an action when watched models change, written from its callers.
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class UpdateRequest {
  private final List<Object> watched = Collections15.arrayList();

  public void watchModel(Object model) {
    watched.add(model);
  }

  public void watchDocument(javax.swing.text.Document document) {
    watched.add(document);
  }

  public List<Object> getWatched() {
    return watched;
  }

  /**
   * Rechecks the action when the context's object under the role changes.
   */
  public void watchRole(org.almworks.util.TypedKey role) {
    watched.add(role);
  }
}
