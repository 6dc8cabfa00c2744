/*
 * Upload-failure exception that passes the log message, user title, user message, category and
 * optional cause straight to MoveFailedException.
 */
package jira.client;

public class JiraUploadException extends MoveFailedException {
  public JiraUploadException(String logMessage, String title, String message, ErrorCategory category) {
    super(logMessage, title, message, category);
  }

  public JiraUploadException(String logMessage, Throwable cause, String title, String message, ErrorCategory category) {
    super(logMessage, cause, title, message, category);
  }
}
