package jira.client;

import java.util.Collections;
import java.util.List;

/**
 * One action chosen for several issues of one connection: the issues shown in the areas and the
 * keys of the selected issues.
 */
public class BulkAction {
  private final JiraConnection connection;
  private final List items;
  private final List issueKeys;

  BulkAction(JiraConnection connection, List items, List issueKeys) {
    this.connection = connection;
    // Read-only views of the caller's lists, not copies: later changes the caller makes still show
    // here.
    this.items = Collections.unmodifiableList(items);
    this.issueKeys = Collections.unmodifiableList(issueKeys);
  }

  public JiraConnection getConnection() {
    return connection;
  }

  public List getItems() {
    return items;
  }

  public List getIssueKeys() {
    return issueKeys;
  }

  public String toString() {
    return "Issues " + issueKeys;
  }
}
