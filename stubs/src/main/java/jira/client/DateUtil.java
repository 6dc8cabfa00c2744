// Stand-in for the host application's date helpers.
package jira.client;

import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
  private DateUtil() {
  }

  /**
   * The number of the date's day (in the default time zone) counted from 1 January 1970, so the
   * difference of two day numbers is the number of days between them.
   */
  public static int dayNumber(Date date) {
    long local = date.getTime() + TimeZone.getDefault().getOffset(date.getTime());
    return (int) Math.floor(local / 86400000.0);
  }
}
