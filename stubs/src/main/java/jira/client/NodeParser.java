// Stand-in for the host application's parser of node ids written by NodeFormatter.
package jira.client;

public class NodeParser {
  private NodeParser() {
  }

  public static RefNode parse(String id) throws NodeParseException {
    if (id.trim().length() == 0)
      throw new NodeParseException("empty node id");
    return new RefNode(id);
  }
}
