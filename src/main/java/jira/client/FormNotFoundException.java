package jira.client;

/**
 * A page did not hold the form the operation needs; the server's pages are not what the connector
 * understands.
 */
public class FormNotFoundException extends JiraUploadException {
  public FormNotFoundException(String message) {
    // The given message is passed as the first argument and also ends the text shown.
    super(message, "Cannot Understand Server", "JIRA server returned a page that could not be understood: " + message,
      ErrorCategory.COMPATIBILITY);
  }
}
