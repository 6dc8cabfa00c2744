/*
 * Formats Date values with the DateFormat stored in the auth context under DATE_FORMAT; a null
 * date, a missing format or a formatting error each yield null, and the error is also logged.
 */
package jira.client;

import java.text.DateFormat;
import java.util.Date;

import org.almworks.util.Log;

final class DateConverter extends FieldKeyRef {
  final AuthContext context;

  DateConverter(AuthContext cx) {
    this.context = cx;
  }

  @SuppressWarnings({"unchecked", "ReturnOfNull"})
  public String formatDate(Date value) {
    if(value == null)
      return null;
    DateFormat format = context.get(AttributeKeys.DATE_FORMAT);
    if(format == null)
      return null;
    try {
      return format.format(value);
    } catch(Exception e) {
      Log.warn("cannot convert date " + value);
    }
    return null;
  }

  public Object convert(Object value) {
    return formatDate((Date)value);
  }
}
