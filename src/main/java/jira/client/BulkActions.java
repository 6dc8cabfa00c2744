/*
 * Gives package code outside jira.client a way to build a BulkAction.
 */
package jira.client;

import java.util.List;

public class BulkActions {
  private BulkActions() {
  }

  public static BulkAction create(JiraConnection connection, List items, List issueKeys) {
    return new BulkAction(connection, items, issueKeys);
  }
}
