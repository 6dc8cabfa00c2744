/*
 * Builds a text field query for a date bound. SearchQueries.relativeDays returns a key and value
 * pair in a DateRange, which becomes a forField criterion.
 */
package jira.client;

import java.util.Date;

class TextDateFormatter implements DateFactory {
  private final String field;

  public TextDateFormatter(String field) {
    this.field = field;
  }

  public SearchCriterion toCondition(Date date, Boolean after) {
    DateRange parsed = SearchQueries.relativeDays(field, after, date);
    return SearchQueries.forField((String) parsed.getFirst(), (String) parsed.getSecond());
  }

  @Override
  public Object invoke(Object date, Object after) {
    return toCondition((Date) date, (Boolean) after);
  }
}
