// Stand-in for the host application's field rules run after the connector's rules; the custom-field set is empty here.
package jira.client;

public class FieldRules {
  public static final IssueDataTransform CUSTOM_FIELDS = CompositeIssueRule.of();

  private FieldRules() {
  }
}
