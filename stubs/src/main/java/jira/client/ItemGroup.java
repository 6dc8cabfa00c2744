// Stand-in for the host application's item database: a named group (namespace) of items and queries.
package jira.client;

public class ItemGroup extends com.almworks.items.api.DBIdentifiedObject implements com.almworks.items.api.ItemReference {
  private final String name;

  public ItemGroup(String name) {
    super(name);
    this.name = name;
  }

  public String toString() {
    return name;
  }

  /**
   * The item the group stands for (its connection), bound with Database.bindMaterialized; 0 when unbound.
   */
  public long findItem(com.almworks.items.api.DBReader reader) {
    return reader.findMaterialized(this);
  }
}
