package jira.client;

/**
 * A SOAP call that must return an object (an issue...) for a key returned nothing.
 */
public class UploadException extends AuthException {
  public UploadException(IssueTask task, String key, String what) {
    // The task's text names the call in the log message. The shown text names only what is missing
    // and the key.
    super(task + ": no " + what + " returned for " + key, "Cannot Load " + what,
      "JIRA server returned no " + what + " for " + key);
  }

  /**
   * For a check that runs outside a task: the operation names it.
   */
  public UploadException(String operation, String key, String what) {
    super(operation + ": no " + what + " returned for " + key, "Cannot Load " + what,
      "JIRA server returned no " + what + " for " + key);
  }
}
