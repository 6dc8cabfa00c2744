// Stand-in for the host application's date helpers: days counted from 1970-01-01 in a time zone.
package jira.client;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Days {
  private static final long DAY = 24L * 60 * 60 * 1000;

  private Days() {
  }

  /**
   * The index of the day that holds the date in the zone.
   */
  public static int dayOf(Date date, TimeZone zone) {
    long millis = date.getTime();
    return (int) Math.floor((millis + zone.getOffset(millis)) / (double) DAY);
  }

  /**
   * The moment the day starts in the zone.
   */
  public static long startOf(int dayIndex, TimeZone zone) {
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    utc.setTimeInMillis(dayIndex * DAY);
    Calendar local = Calendar.getInstance(zone);
    local.clear();
    local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
    return local.getTimeInMillis();
  }
}
