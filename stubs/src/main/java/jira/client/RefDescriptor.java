// Stand-in for the host application's reference to a node of its navigation tree, with two display texts.
package jira.client;

public interface RefDescriptor {
  String getFirstText();

  String getSecondText();

  RefNode getNode();
}
