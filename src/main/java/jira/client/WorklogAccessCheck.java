package jira.client;

/**
 * A rule of the upload planning: it looks at the local draft of an item and its current version,
 * queues upload steps in the issue context and records in the transaction what it takes.
 */
public interface WorklogAccessCheck {
  /**
   * @return whether the rule applies: for the main chain false stops the upload of the item, for
   * the post rules true means the rule changed something
   * @throws UploadException2 when the item cannot be uploaded; the caller adds it as an event
   */
  boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction)
    throws UploadException2;
}
