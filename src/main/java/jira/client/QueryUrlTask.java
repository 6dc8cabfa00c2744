/*
 * Carries a collection of issues into a GET_QUERY_URL task and holds the URL a loader sets; getUrl
 * is null until setUrl runs.
 */
package jira.client;

import java.util.Collection;

public class QueryUrlTask extends IssueTask {
  private final Collection issues;

  private String url;

  public QueryUrlTask(IssueContext context, Collection issues) {
    super(TaskKind.GET_QUERY_URL, context, null);
    this.issues = issues;
  }

  public Collection getIssues() {
    return issues;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }
}
