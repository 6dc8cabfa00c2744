/*
 * Value type for Date fields: parses text with DateParser using the writer's date context, and
 * builds a read-only, visible custom date query keyed by the view group followed by the base sort.
 */
package jira.client;

import java.util.Date;

class DateValueType extends ValueType {
  public DateValueType() {
    super(Date.class);
  }

  @Override
  public Date parseValue(IssueWriter issueWriter, String string) {
    return DateParser.parse(string, ContextHelper.getDateContext(issueWriter));
  }

  @Override
  public ScalarQueryDescriptor createQuery(String viewGroup, String baseSort) {
    ScalarQueryDescriptor query = QueryFactory.dateQuery(FieldScope.CUSTOM, true).editable(false).visible(true);
    query.key(viewGroup + baseSort);
    return query;
  }
}
