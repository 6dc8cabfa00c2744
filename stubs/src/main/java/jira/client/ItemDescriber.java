// Stand-in for the host application's item describer: a short text of an item for traces.
package jira.client;

public class ItemDescriber {
  private ItemDescriber() {
  }

  public static String describe(ItemRef item) {
    if (item == null)
      return "null";
    return item.getType().getTypeId() + ":" + item.getItem();
  }
}
