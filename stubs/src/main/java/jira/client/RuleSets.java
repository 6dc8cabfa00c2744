// Stand-in for the host application's rule sets applied to every downloaded issue; the default set is empty here.
package jira.client;

public class RuleSets {
  public static final IssueDataTransform DEFAULT = CompositeIssueRule.of();

  private RuleSets() {
  }
}
