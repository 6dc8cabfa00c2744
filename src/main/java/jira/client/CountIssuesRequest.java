/*
 * COUNT_ISSUES task that carries the issue keys to count and receives the result exactly once. The
 * count starts at -1, meaning it is not yet set, and getIssues hands out a read-only view of the
 * given collection.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;

public class CountIssuesRequest extends IssueTask {
  private final Collection issues;
  private int issueCount = -1;

  public CountIssuesRequest(IssueContext context, ProgressListener listener, ComponentContext ownerContext, Collection baseIssueKeys) {
    super(TaskKind.COUNT_ISSUES, context, listener, ownerContext);
    issues = baseIssueKeys;
  }

  public Collection getIssues() {
    return Collections.unmodifiableCollection(issues);
  }

  public void setIssueCount(int issueCount) {
    // Only one assignment is allowed: a second call finds the count already at 0 or above and
    // fails when assertions are enabled.
    assert this.issueCount < 0 : this.issueCount + " " + issueCount;
    this.issueCount = issueCount;
  }

  public int getIssueCount() {
    return issueCount;
  }
}
