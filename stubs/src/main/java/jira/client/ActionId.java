// Stand-in for the host application's reference to a registered UI action by its id, written from its callers.
package jira.client;

public class ActionId {
  private final String id;

  public ActionId(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public boolean equals(Object obj) {
    return obj instanceof ActionId && id.equals(((ActionId) obj).id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return id;
  }
}
