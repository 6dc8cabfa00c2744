package jira.client;

final class WorklogAccessRule implements WorklogAccessCheck {
  @Override
  public boolean accepts(ItemRecord worklogRecord, ItemRecord serviceRecord, IssueContext2 issueContext, AccessContext cx) {
    // The service record is ignored; access depends only on the worklog, issue and context.
    return WorklogResolver.checkAccess(worklogRecord, issueContext, cx);
  }
}
