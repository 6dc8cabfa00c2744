package jira.client;

/**
 * A rule that moves downloaded issue data onto the issue's item during sync; prepare runs once per
 * event before the issues are transformed, transformWithContext may load more from the server.
 */
interface IssueTransformer {
  void prepare(ItemEvent event);

  /**
   * transform works from the downloaded data alone. transformWithContext gets the sync context
   * instead.
   */
  void transform(IssueData issue, Item issueItem);

  void transformWithContext(SyncContext context, Item issueItem);
}
