// Stand-in for the host application's handler that an issue update passes through (one issue, or a batch in the database).
package jira.client;

public interface IssueUpdateHandler {
  void applyToIssue(IssueChange issue);

  void applyToIssueBatch(ItemUpdateContext context);
}
