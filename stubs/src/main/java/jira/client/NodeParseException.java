// Stand-in for the host application's error for a node id that cannot be parsed.
package jira.client;

public class NodeParseException extends Exception {
  public NodeParseException(String message) {
    super(message);
  }
}
