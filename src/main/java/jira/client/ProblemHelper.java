package jira.client;

/**
 * Applies downloaded issue data to the local database; problems go to the error sink.
 */
public class ProblemHelper {
  /**
   * Stores the issue in the transaction; false when it could not be stored.
   */
  public static boolean applyIssue(SyncHelper helper, IssueData data, Transaction transaction, ErrorSink errors) {
    return UpdateBatch.store(transaction, data, errors) != null;
  }
}
