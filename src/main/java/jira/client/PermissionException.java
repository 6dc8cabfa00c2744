/*
 * Access-denied fault from the server; the one-argument form puts the server text into a fixed
 * message, and the other form takes a title and a message.
 */
package jira.client;

public class PermissionException extends JiraFaultException {
  public PermissionException(String description) {
    super(description, null, "Permission Problem",
      "JIRA server reported that you have no permission to perform the action (" + description + ")", ErrorCategory.ACCESS_DENIED);
  }

  public PermissionException(String description, String title, String userMessage) {
    super(description, null, title, userMessage, ErrorCategory.ACCESS_DENIED);
  }
}
