/*
 * Integer value type whose text is read as a date: parseValue parses it with the writer's date
 * context, then maps that date to a day index through the day context. Its queries are custom
 * integer queries that are read-only and visible.
 */
package jira.client;

import java.util.Date;

class IntegerValueType extends ValueType {
  public IntegerValueType() {
    super(Integer.class);
  }

  @Override
  public Integer parseValue(IssueWriter issueWriter, String string) {
    Date date = DateParser.parse(string, ContextHelper.getDateContext(issueWriter));
    return DateBucketCalculator.nearestDayIndex(date, ContextHelper.getDayContext(issueWriter));
  }

  @Override
  public ScalarQueryDescriptor createQuery(String viewGroup, String baseSort) {
    ScalarQueryDescriptor query = QueryFactory.integerQuery(FieldScope.CUSTOM, 0).editable(false).visible(true);
    query.key(viewGroup + baseSort);
    return query;
  }
}
