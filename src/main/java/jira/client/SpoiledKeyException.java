package jira.client;

/**
 * The server says that the issue does not exist (any more) under this key.
 */
public class SpoiledKeyException extends AuthException {
  private final String issueKey;

  public SpoiledKeyException(String issueKey) {
    super("issue does not exist: " + issueKey, "Issue Not Found", "JIRA server reports that issue " + issueKey + " does not exist.");
    this.issueKey = issueKey;
  }

  public String getIssueKey() {
    return issueKey;
  }

  /**
   * Never retryable, so a request for a key the server reports as gone is not repeated.
   */
  @Override
  public boolean isRetryable() {
    return false;
  }
}
