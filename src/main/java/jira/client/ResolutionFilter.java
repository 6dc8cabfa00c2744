/*
 * Search criterion that names only an issue field and holds no other values.
 */
package jira.client;

public class ResolutionFilter extends SearchCriterion {
  private final IssueField issue;

  public ResolutionFilter(IssueField issue) {
    this.issue = issue;
  }

  public IssueField getIssue() {
    return issue;
  }
}
