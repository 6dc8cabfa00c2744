package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * Keeps everything a download delivers, issues and metadata sections alike, in arrival order.
 */
public class IssueCollector implements IssueEventListener {
  /**
   * IssueData and ServerInfo objects are mixed here, so readers must check the type of each
   * element.
   */
  private final List issues = Collections15.arrayList();

  public void reset() {
    issues.clear();
  }

  public void finish() {
  }

  public void onIssue(IssueData issueData) {
    issues.add(issueData);
  }

  public void onSectionLoaded(ServerInfo info) {
    issues.add(info);
  }

  public List getIssues() {
    // This is the live list. A later reset clears what callers hold.
    return issues;
  }
}
