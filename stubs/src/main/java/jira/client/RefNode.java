// Stand-in for the host application's node of its navigation tree, known by its id.
package jira.client;

public class RefNode {
  private final String id;

  public RefNode(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public boolean equals(Object obj) {
    return obj instanceof RefNode && id.equals(((RefNode) obj).id);
  }

  public int hashCode() {
    return id.hashCode();
  }

  public String toString() {
    return id;
  }
}
