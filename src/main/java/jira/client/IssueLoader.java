/*
 * Loads every issue key the task has pending, using getIssue with the request tag "getbyid", and
 * reports each result back to the task. A FormException marks only that key as failed and the loop
 * moves on to the next key. Any other exception leaves the loop.
 */
package jira.client;

import java.util.Iterator;

import org.almworks.util.Log;

class IssueLoader extends AbstractJiraClient {
  private final GetIssuesTask source;

  public IssueLoader(AuthContext authContext, GetIssuesTask task) {
    super(authContext, task.getStore(), false);
    source = task;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  protected void loadExtra() {
    for (Iterator iter = source.getPending().iterator(); iter.hasNext();) {
      String key = (String)iter.next();
      try {
        IssueData data = getIssue(key, "getbyid");
        source.issueLoaded(key, data);
      } catch (FormException e) {
        Log.warn("no such issue: " + key);
        source.issueFailed(key);
      }
    }
  }
}
