/*
 * Unit of upload work: checked against issue data, performed, then its result applied to an item.
 */
package jira.client;

public interface UploadStep {
  boolean checkIssue(IssueData issue, IssueContext2 issueContext);
  boolean perform(SyncHelper sync, IssueContext2 context);
  void applyResult(IssueContext2 context, ItemRef item);
}
