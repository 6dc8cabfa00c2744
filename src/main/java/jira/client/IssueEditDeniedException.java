/*
 * Permission failure with a fixed title and message for a refused issue edit.
 */
package jira.client;

public class IssueEditDeniedException extends PermissionException {
  public IssueEditDeniedException(String description) {
    super(description, "Issue Modification Denied", "Permission to edit this issue denied by JIRA server.");
  }


}
