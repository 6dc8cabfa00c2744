/*
 * Issue event listener that only counts onIssue calls; reset sets the count back to zero, and the
 * other callbacks do nothing.
 */
package jira.client;

public class EventCounter implements IssueEventListener {
  private int count = 0;

  @Override
  public void reset() {
    count = 0;
  }

  @Override
  public void finish() {
  }

  @Override
  public void onIssue(IssueData issueData) {
    count++;
  }

  public void onSectionLoaded(ServerInfo info) {
  }

  public int getCount() {
    return count;
  }
}
