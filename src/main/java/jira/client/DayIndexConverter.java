package jira.client;

import java.util.Date;
import java.util.TimeZone;

/**
 * Turns a day index back into a date: the start of that day in the time zone.
 */
public class DayIndexConverter {
  private DayIndexConverter() {
  }

  /**
   * The zone decides which instant starts the day, so one day index maps to different instants in
   * different zones.
   */
  public static Date toDate(int dayIndex, TimeZone zone) {
    return new Date(Days.startOf(dayIndex, zone));
  }
}
