// Stand-in for the host application's base of drag-and-drop handlers, written from its callers.
package jira.client;

public abstract class AbstractDropHandler {
  public abstract void dropInto(DropContext context, DropSource source, DropResults results);

  public abstract boolean canImport(DropFlavor flavor);

  /**
   * Called back by the drop source to write the dropped files.
   */
  public void saveFiles(DropWriter writer) {
  }
}
