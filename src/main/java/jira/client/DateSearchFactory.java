/*
 * Adapts the two-argument DateFactory call to a DateFilter on a fixed issue field. It searches
 * after the date when the flag is true and before it otherwise.
 */
package jira.client;

import java.util.Date;

class DateSearchFactory implements DateFactory {
  private final IssueField field;

  DateSearchFactory(IssueField field) {
    this.field = field;
  }

  public SearchCriterion toCondition(Date date, Boolean after) {
    return new DateFilter(field, after ? DateSearchMode.SEARCH_AFTER : DateSearchMode.SEARCH_BEFORE, date);
  }

  @Override
  public Object invoke(Object date, Object after) {
    return toCondition((Date) date, (Boolean) after);
  }
}
