/*
 * Copies the original, remaining and spent estimates into an item, registers the work log loader
 * on prepare, and syncs work logs with context.
 */
package jira.client;

import org.almworks.util.Log;

class WorklogTransform implements IssueDataTransform {
  private final static IssueDataTransform rules =
    CompositeIssueRule.of(
      AttributeCopyRule.of(IssueKeys.ORIGINAL_ESTIMATE, IssueField.originalEstimateSeconds),
      AttributeCopyRule.of(IssueKeys.REMAINING_ESTIMATE, IssueField.estimateSeconds),
      AttributeCopyRule.of(IssueKeys.TIME_SPENT, IssueField.timeSpentSeconds)
    );

  @Override
  public void transform(IssueData source, ItemRef target) {
    rules.transform(source, target);
  }

  @Override
  public void prepare(ChangeEvent session) {
    WorklogSignature.registerLoader(session);
  }

  /**
   * An AuthException is only logged at debug level, so the transform continues without work logs.
   */
  @Override
  public void transformWithContext(SyncHelper request, ItemRef item) {
    try {
      WorklogSync.syncWorklogs(request, item);
    } catch (AuthException e) {
      Log.debug(e);
    }
  }
}
