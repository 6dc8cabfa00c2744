// Stand-in for the host application's base of item views (one per item type and schema), written from its callers.
package jira.client;

public abstract class BaseItemView {
  private final ItemSchema schema;

  protected BaseItemView(ItemSchema schema) {
    this.schema = schema;
  }

  public ItemSchema getSchema() {
    return schema;
  }

  /**
   * The component that shows one item, with its own settings.
   */
  protected abstract ItemViewComponent createView(SettingsNode settings);

  /**
   * Files dropped on the item shown in the area (the host calls this on a drop).
   */
  public abstract void showDialog(ActionHost host, ItemWrapper area, java.util.List files);
}
