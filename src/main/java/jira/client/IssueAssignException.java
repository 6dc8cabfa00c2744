/*
 * Upload error for an assign request that was ignored: a log message with the HTTP value and the
 * assignee, a title, text for the user and the generic update category.
 */
package jira.client;

public class IssueAssignException extends JiraUploadException {
  public IssueAssignException(int http, String assignee) {
    super("cannot assign " + http + " to " + assignee + " via HTML", "Cannot Assign Issue", "JIRA ignored the request to assign the issue to '" + assignee + "'." +
        "\n\nEither you don't have permissions to assign issues or the assignee is incorrect.", ErrorCategory.GENERIC_UPDATE);
  }
}
