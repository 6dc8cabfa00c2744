package jira.client;

import java.util.Collection;

/**
 * Selections of a connection's issues by issue number.
 */
class IssueSelections {
  public static ItemSelection create(JiraConnection connection, Collection issueNumbers) {
    // The numbers are passed on as given; nothing here checks or copies them.
    return new ItemSelection(connection, issueNumbers);
  }
}
