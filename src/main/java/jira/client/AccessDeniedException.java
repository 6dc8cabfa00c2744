/*
 * Signals that JIRA refused an operation, deriving the message, title and detail text from the
 * operation name and issue key under the access-denied category.
 */
package jira.client;

/**
 * Denotes problems with access to JIRA operations.
 */
public class AccessDeniedException extends JiraUploadException {
  public AccessDeniedException(String operation, String issueKey) {
    super(operation + " access denied: " + issueKey, Plurals.capitalize(operation) + " Access Denied",
      "JIRA denied access to the '" + operation + "' operation.", ErrorCategory.ACCESS_DENIED);
  }
}
