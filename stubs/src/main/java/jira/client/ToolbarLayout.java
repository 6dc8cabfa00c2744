// Stand-in for the host application's layout of an item view's toolbar, written from its callers.
package jira.client;

public class ToolbarLayout {
  private final String name;
  private final String schemaId;
  private final LayoutArea left;
  private final LayoutArea right;
  private final ToggleModel[] toggles;

  public ToolbarLayout(String name, String schemaId, LayoutArea left, LayoutArea right, ToggleModel... toggles) {
    this.name = name;
    this.schemaId = schemaId;
    this.left = left;
    this.right = right;
    this.toggles = toggles;
  }

  public String getName() {
    return name;
  }

  public String getSchemaId() {
    return schemaId;
  }

  public LayoutArea getLeft() {
    return left;
  }

  public LayoutArea getRight() {
    return right;
  }

  public ToggleModel[] getToggles() {
    return toggles.clone();
  }
}
