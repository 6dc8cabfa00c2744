package jira.client;

/**
 * Time tracking values as JIRA keeps them: in whole minutes.
 */
class TimeUtils {
  private TimeUtils() {
  }

  /**
   * Whether two durations in seconds are the same in whole minutes; null only equals null.
   */
  static boolean sameValue(Integer seconds1, Integer seconds2) {
    // Compares references: two nulls are equal, and a null never equals a value.
    if (seconds1 == null || seconds2 == null)
      return seconds1 == seconds2;
    // Integer division truncates: 60 and 119 seconds are both minute 1 and equal, while 59 and 60
    // are not.
    return seconds1 / 60 == seconds2 / 60;
  }
}
