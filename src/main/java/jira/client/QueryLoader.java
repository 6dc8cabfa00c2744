/*
 * Builds the search URL for the task's issues without making a request. Criteria and view
 * parameters are appended to an empty builder, the API URL is then inserted at the front, and the
 * finished URL is given to the task.
 */
package jira.client;

class QueryLoader extends AbstractJiraClient {
  private final QueryUrlTask source;

  public QueryLoader(AuthContext context, QueryUrlTask task) {
    super(context, task.getStore(), false);
    source = task;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  protected void loadExtra() {
    StringBuilder b = new StringBuilder();
    SearchParams.addCriteria(b, source.getIssues());
    SearchParams.addViewParams(b);
    b.insert(0, getApiUrl());
    source.setUrl(b.toString());
  }
}
