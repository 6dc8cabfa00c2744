/*
 * Search criterion that carries only an issue field.
 */
package jira.client;

public class VersionFilter extends SearchCriterion {
  private final IssueField issue;

  public VersionFilter(IssueField issue) {
    this.issue = issue;
  }

  public IssueField getIssue() {
    return issue;
  }
}
