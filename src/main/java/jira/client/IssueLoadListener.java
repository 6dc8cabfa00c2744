/*
 * Callback contract with separate notifications for an issue's fields, a change to data under an
 * issue key and an authentication error.
 */
package jira.client;

public interface IssueLoadListener {
  void onEvent(IssueFields issue);

  void onChange(String issueKey, IssueData data);

  void onUpdate(AuthException e);

  String toString();
}
