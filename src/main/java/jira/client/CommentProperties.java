/*
 * Keys for a comment's fields, such as body, visibility level, role level, author and update data,
 * together with one accessor that resolves the time the comment was made.
 */
package jira.client;

import java.util.Calendar;
import java.util.Date;

public class CommentProperties extends ConfigBase {
  /**
   * Reuses the shared id key, so a comment's id is stored under the same key as other items' ids.
   */
  public static final ConfigKey<String> idKey = CommonFieldKeys.idKey;
  public static final ConfigKey<String> body = ConfigKey.stringKey("BODY");
  public static final ConfigKey<String> level = ConfigKey.stringKey("LEVEL");
  public static final ConfigKey<String> roleLevel = ConfigKey.stringKey("ROLE_LEVEL");
  public static final ConfigKey<String> author = ConfigKey.stringKey("USERNAME");
  public static final ConfigKey<Calendar> timePerformedCalendar = ConfigKey.create("TIME_PERFORMED_C", Calendar.class);
  public static final ConfigKey<Date> timePerformedDate = ConfigKey.create("TIME_PERFORMED_D", Date.class);
  public static final ConfigKey<String> updateAuthor = ConfigKey.stringKey("UPDATE_AUTHOR_C");
  public static final ConfigKey<Date> updated = ConfigKey.create("UPDATED_C", Date.class);

  /**
   * Returns the Date value if set, otherwise the Calendar value converted to a Date, otherwise
   * null.
   */
  public Date getTimePerformed() {
    Date date = get(timePerformedDate);
    if (date != null)
      return date;
    Calendar calendar = get(timePerformedCalendar);
    if (calendar != null)
      return calendar.getTime();
    return null;
  }
}
