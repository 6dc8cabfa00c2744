package jira.client;

/**
 * Changes a sub-task's type through the move pages.
 */
class MoveSubTaskTask extends MoveIssueTask {
  MoveSubTaskTask(JiraFacade jiraFacade, int issueId, String issueKey, AuthException callback,
    IssueLoadListener errorHandler)
  {
    // The same task, with the operation that changes a sub-task's type.
    super(jiraFacade, issueId, issueKey, callback, errorHandler, SubTaskOperation.OP_CHANGE_SUBTASK_TYPE);
  }
}
