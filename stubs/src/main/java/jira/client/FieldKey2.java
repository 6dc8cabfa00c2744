// Stand-in for the host application's key naming a form field (for its remembered state), written from its callers.
package jira.client;

public class FieldKey2 {
  private final String name;

  public FieldKey2(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public boolean equals(Object o) {
    return o instanceof FieldKey2 && name.equals(((FieldKey2) o).name);
  }

  public int hashCode() {
    return name.hashCode();
  }

  public String toString() {
    return name;
  }
}
