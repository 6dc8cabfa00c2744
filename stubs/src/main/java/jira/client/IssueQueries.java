// Stand-in for the host application's selection queries for issues.
package jira.client;

public class IssueQueries {
  public static final Query ISSUES = new Query("issues");
}
