// Stand-in for the host application's base of item update processors: hooks that do nothing unless overridden.
package jira.client;

public abstract class IssueUpdateAdapter {
  public void processLinks(ItemUpdateContext ctx) {
  }
}
