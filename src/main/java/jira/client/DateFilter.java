/*
 * Immutable search criterion that pairs an issue field with a date and with whether matches fall
 * before or after it; the getters return the constructor values unchanged.
 */
package jira.client;

import java.util.Date;

public class DateFilter extends SearchCriterion {
  private final IssueField issue;
  private final DateSearchMode direction;
  private final Date date;

  public DateFilter(IssueField issue, DateSearchMode direction, Date date) {
    this.issue = issue;
    this.direction = direction;
    this.date = date;
  }

  public Date getDate() {
    return date;
  }

  public IssueField getIssue() {
    return issue;
  }

  public DateSearchMode getDirection() {
    return direction;
  }
}
