/*
 * Passes a base URL into a GET_ISSUES_SOAP task and keeps the IssueFieldKeys response a loader
 * sets. getResponse is null until setResponse is called.
 */
package jira.client;

public class IssuesSoapTask extends IssueTask {
  private final String baseUrl;

  private IssueFieldKeys response;

  public IssuesSoapTask(String baseUrl, IssueContext context, ProgressListener progress,
    ComponentContext componentContext)
  {
    super(TaskKind.GET_ISSUES_SOAP, context, progress, componentContext);
    this.baseUrl = baseUrl;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setResponse(IssueFieldKeys response) {
    this.response = response;
  }

  public IssueFieldKeys getResponse() {
    return response;
  }
}
