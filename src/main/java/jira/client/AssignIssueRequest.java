/*
 * Immutable ASSIGN_ISSUE task that carries an issue number, an assignee name and an AuthException
 * given at construction. The base IssueTask receives the task kind and both contexts, and the
 * getters only return the stored values.
 */
package jira.client;

public class AssignIssueRequest extends IssueTask {
  private final int issueNumber;
  private final String assigneeName;
  private final AuthException failure;

  public AssignIssueRequest(IssueContext context, int issue, String assignee, AuthException error, ComponentContext ownerContext) {
    super(TaskKind.ASSIGN_ISSUE, context, ownerContext);
    issueNumber = issue;
    assigneeName = assignee;
    failure = error;
  }

  public int getIssueNumber() {
    return issueNumber;
  }

  public String getAssigneeName() {
    return assigneeName;
  }

  public AuthException getFailure() {
    return failure;
  }
}
