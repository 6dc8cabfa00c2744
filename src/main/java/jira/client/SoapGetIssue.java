/*
 * Fetches one issue through SOAP, passing the task's base URL value as the only argument. It
 * initializes the issue's fields and stores the issue as the task's response. A null reply raises
 * an upload exception.
 */
package jira.client;

public class SoapGetIssue extends SoapCallTemplate {
  private final IssuesSoapTask task;

  public SoapGetIssue(AuthContext context, IssuesSoapTask task) {
    super(context, task.getStore());
    this.task = task;
  }

  @Override
  protected void executeRequest() {
    IssueFieldKeys issue = (IssueFieldKeys) callSoapRequired("getIssue", IssueFieldKeys.class, new Object[] {task.getBaseUrl()});
    if (issue == null)
      throw new UploadException(task, task.getBaseUrl(), "issue");
    issue.initializeFields();
    task.setResponse(issue);
  }

  @Override
  protected void prepareRequest() {
  }

  @Override
  public String toString() {
    return "soap(" + task + ")";
  }
}
