/*
 * Invalid-data fault from server validation; the one-argument form puts the server text into a
 * fixed title and message.
 */
package jira.client;

public class ValidationException extends JiraFaultException {
  public ValidationException(String description) {
    this(description, "Server Validation Problem", "JIRA server-side validation failed (" + description + ")");
  }

  public ValidationException(String description, String title, String message) {
    super(description, null, title, message, ErrorCategory.INVALID_DATA);
  }
}
