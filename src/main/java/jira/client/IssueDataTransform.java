package jira.client;

/**
 * A rule that moves fetched issue data onto a local item; prepare runs before transform for each
 * event.
 */
public interface IssueDataTransform {
  IssueDataTransform RULES_ISSUE_DETAILS = IssueFieldRules.INSTANCE;
  IssueDataTransform RULES_TRANSITION = ParentLinker.INSTANCE;
  IssueDataTransform RULES_COMMENTS = CommentInfoUpdater.INSTANCE;

  /**
   * Transfers the fetched issue data to the item.
   *
   * @param data the fetched data
   * @param item the related item
   */
  void transform(IssueData data, ItemRef item);

  /**
   * Prepares the event before the issues are transformed.
   *
   * @param event the event to prepare
   * @see CompositeIssueRule#prepare(ChangeEvent)
   */
  void prepare(ChangeEvent event);

  /**
   * Processes the synchronized item with the help of the sync context, which can load the issue details.
   *
   * @param ctx context for the current item processing
   * @param target the synchronized item
   * @see SyncHelper
   */
  void transformWithContext(SyncHelper ctx, ItemRef target);
}
