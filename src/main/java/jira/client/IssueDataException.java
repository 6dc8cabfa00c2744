package jira.client;

/**
 * Downloaded issue data that cannot be stored.
 */
public class IssueDataException extends RuntimeException {
  /**
   * Unchecked, so it passes through callers that do not declare it.
   */
  public IssueDataException(String message) {
    super(message);
  }
}
