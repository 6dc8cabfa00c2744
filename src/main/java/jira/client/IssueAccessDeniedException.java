package jira.client;

/**
 * JIRA answered a page of the issue with its "does not exist" page: the issue is gone or the user
 * may not see it.
 */
public class IssueAccessDeniedException extends JiraUploadException {
  public IssueAccessDeniedException(String issue) {
    // Missing and hidden issues get one category, since the server's page does not tell them
    // apart.
    super("issue does not exist or access denied " + issue, "Issue Not Accessible",
      "The issue " + issue + " does not exist or you do not have permission to view it.", ErrorCategory.ISSUE_NOT_FOUND);
  }
}
