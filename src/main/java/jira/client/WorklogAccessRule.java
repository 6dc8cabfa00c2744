/*
 * Grants or denies worklog access by passing the worklog and issue context to
 * WorklogResolver.checkAccess, ignoring the service record.
 */
package jira.client;

final class WorklogAccessRule implements WorklogAccessCheck {
  @Override
  public boolean apply(ItemSnapshot worklogRecord, ItemSnapshot serviceRecord, IssueContext2 issueContext, UploadTransaction cx) {
    return WorklogResolver.checkAccess(worklogRecord, issueContext, cx);
  }
}
