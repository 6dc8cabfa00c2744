/*
 * Immutable search criterion that combines an issue field, a text value and a UserSelectType
 * choice; the getters return the constructor values.
 */
package jira.client;

public class UserFilter extends SearchCriterion {
  private final IssueField issue;
  private final UserSelectType shareType;
  private final String text;

  public UserFilter(IssueField issue, String text, UserSelectType shareType) {
    this.issue = issue;
    this.text = text;
    this.shareType = shareType;
  }

  public IssueField getIssue() {
    return issue;
  }

  public String getText() {
    return text;
  }

  public UserSelectType getShareType() {
    return shareType;
  }
}
