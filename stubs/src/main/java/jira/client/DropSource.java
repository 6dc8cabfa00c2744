// Stand-in for the host application's source of a drop, written from its callers.
package jira.client;

public class DropSource {
  private final DropWriter writer;

  public DropSource(DropWriter writer) {
    this.writer = writer;
  }

  /**
   * Lets the handler write the dropped data.
   */
  public void process(AbstractDropHandler handler) {
    handler.saveFiles(writer);
  }
}
