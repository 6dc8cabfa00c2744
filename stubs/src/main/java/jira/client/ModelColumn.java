// Stand-in for the host application's column of an item editor that loads its values into the edit model, written from its callers.
package jira.client;

public abstract class ModelColumn {
  /**
   * Copies the column's values of the edited items into the model; the stand-in column loads nothing.
   */
  public void loadValues(ItemVersionReader reader, EditModel model, LoadContext context) {
  }
}
