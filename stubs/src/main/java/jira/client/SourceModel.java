// Stand-in for the host application's model of the source of an editor field's choices, written from its callers.
package jira.client;

public class SourceModel {
  private final Dependencies dependencies = new Dependencies();

  public Dependencies getDependencies() {
    return dependencies;
  }
}
