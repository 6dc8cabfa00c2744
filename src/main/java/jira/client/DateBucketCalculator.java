/*
 * Rounds a timestamp to the index of its nearest day start in the given zone.
 */
package jira.client;

import java.util.Date;
import java.util.TimeZone;

public class DateBucketCalculator {
  public static Integer nearestDayIndex(Date date, TimeZone zone) {
    if (date != null) {
      // round to the nearest day start
      int dayIndex = Days.dayOf(date, zone);
      long millis = date.getTime();
      long diffToPrevious = millis - Days.startOf(dayIndex, zone);
      long diffToNext = Days.startOf(dayIndex + 1, zone) - millis;
      // At 18:00 the next day start is 6 hours away against 18 hours back, so the index rises; an
      // exact tie keeps the earlier day.
      if (diffToNext < diffToPrevious)
        dayIndex++;
      return dayIndex;
    } else
      return null;
  }
}
