package jira.client;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

/**
 * Shares one date format between threads: every call goes to the wrapped format under its lock,
 * as SimpleDateFormat is not thread-safe.
 */
public class DateFormatAdapter extends DateFormat {
  private final DateFormat format;

  public DateFormatAdapter(DateFormat format) {
    this.format = format;
    setCalendar(format.getCalendar());
    setNumberFormat(format.getNumberFormat());
  }

  public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition fieldPosition) {
    synchronized (format) {
      return format.format(date, toAppendTo, fieldPosition);
    }
  }

  public Date parse(String source, ParsePosition pos) {
    synchronized (format) {
      return format.parse(source, pos);
    }
  }

  public String toString() {
    return format.toString();
  }
}
