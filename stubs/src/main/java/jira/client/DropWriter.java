// Stand-in for the host application's writer of dropped data into an item, written from its callers.
package jira.client;

public class DropWriter {
  private final Item target;

  public DropWriter(Item target) {
    this.target = target;
  }

  /**
   * The item the data is dropped on, writable.
   */
  public Item getTarget() {
    return target;
  }
}
