// Stand-in for the host application's writer of node ids that NodeParser reads.
package jira.client;

public class NodeFormatter {
  private NodeFormatter() {
  }

  public static String format(RefNode node) {
    return node.getId();
  }
}
