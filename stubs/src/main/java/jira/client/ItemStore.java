// Stand-in for the host application's container actor ItemStore, known by its role.
package jira.client;

public class ItemStore {
  public static final ComponentRole ROLE = ComponentRole.create(ItemStore.class);
}
