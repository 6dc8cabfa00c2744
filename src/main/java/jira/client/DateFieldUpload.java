/*
 * Uploads a due date that is kept locally as an Integer day index. collectChange compares the
 * local and server day indexes and, on a change, also stores the server date format and time zone
 * in the action state. applyChange and applyServerState later turn a day index back into a Date in
 * that zone, and matchesServer rounds the issue's Date to a day index before comparing. The time
 * zone entry also works as a flag: it is present only when a change was found and the connection
 * had a time zone.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.SyncAttributes;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class DateFieldUpload extends AbstractFieldUpload {
  /**
   * Keys into the shared action state; unlike originalKey and changeKey they carry no attribute
   * id, so they are the same for every instance.
   */
  private static final TypedKey dateFormatKey = TypedKey.create("dateFormat");
  private static final TypedKey serverTimeZoneKey = TypedKey.create("serverTimeZone");

  private final IssueField dateField;
  private final TypedKey originalKey;
  private final TypedKey changeKey;

  private DateFieldUpload(DBAttribute sourceAttribute, IssueField dateField, List supportedMethods) {
    super(supportedMethods, sourceAttribute);
    this.dateField = dateField;
    this.originalKey = TypedKey.create(sourceAttribute.getId() + "/original");
    this.changeKey = TypedKey.create(sourceAttribute.getId() + "/change");
  }

  public static DateFieldUpload create(DBAttribute sourceAttribute, IssueField dateField) {
    return new DateFieldUpload(sourceAttribute, dateField, UploadMethod.UPDATE_LIST);
  }

  @Override
  protected boolean collectChange(ItemVersion local, ItemVersion server, ActionStateSink stateSink) {
    Integer localDate = (Integer) local.getValue(getAttribute());
    Integer serverDate = (Integer) server.getValue(getAttribute());
    // An unsupported upload never reports a change, even when the two day indexes differ.
    boolean changed = isSupported() && !Util.equals(localDate, serverDate);
    if (changed) {
      // the connection as the version holds it: a new item's values are not stored yet
      Long connection = (Long) local.getValue(SyncAttributes.CONNECTION);
      ItemSnapshot serverInfo = connection == null ? null : new ItemSnapshot(local.getReader(), connection);
      DateFormat serverDateFormat = DateFormats2.forIssue(serverInfo);
      String serverTZ = ConnectionInfo.of(serverInfo).getTimeZoneId();
      // When the connection gives no time zone, nothing is stored under serverTimeZoneKey, which
      // later makes applyChange and applyServerState do nothing.
      if (DebugLog.check(serverTZ != null, new Object[] {"No server tz on upload"})) {
        TimeZone serverTimeZone = TimeZone.getTimeZone(serverTZ);
        stateSink.putValue(serverTimeZoneKey, serverTimeZone);
        if (serverDateFormat != null) {
          // The format is switched to the server zone so it renders dates as the server sees them.
          serverDateFormat.setTimeZone(serverTimeZone);
        }
      }
      if (serverDateFormat != null) {
        stateSink.putValue(dateFormatKey, serverDateFormat);
      }
    }
    // originalKey holds the server value, and changeKey holds the local value only when there
    // was a change. Both keys get the same value when there is no change.
    stateSink.putValue(originalKey, serverDate);
    stateSink.putValue(changeKey, changed ? localDate : serverDate);
    return changed;
  }

  @Override
  protected boolean matchesServer(IssueEnvironment env, IssueData data, boolean isOriginal) {
    Integer dateInt = (Integer) env.getValue(isOriginal ? originalKey : changeKey);
    TimeZone serverTimeZone = (TimeZone) env.getValue(serverTimeZoneKey);
    // No stored zone means either no change was collected or the server zone was unknown; the
    // original then counts as matching and the change does not.
    if (serverTimeZone == null) {
      return isOriginal;
    }
    // Rounding the issue's Date to the nearest day index in the server zone keeps the server's
    // time of day from breaking an equal match.
    return Util.equals(dateInt, DateBucketCalculator.nearestDayIndex((Date) data.get(dateField), serverTimeZone));
  }

  @Override
  public boolean applyChange(IssueEnvironment env, IssueFields fields) {
    if (!fields.getRequiredKeys().contains(dateField)) {
      return false;
    }
    TimeZone serverTimeZone = (TimeZone) env.getValue(serverTimeZoneKey);
    if (serverTimeZone == null) {
      return false;
    }
    fields.setDateFormat((DateFormat) env.getValue(dateFormatKey));
    Integer dateInt = (Integer) env.getValue(changeKey);
    // A null index sets the field to null, which clears it.
    Date time = dateInt == null ? null : DayIndexConverter.toDate(dateInt, serverTimeZone);
    fields.setField(dateField, time);
    return true;
  }
  
  @Override
  protected void applyServerState(IssueFields fields, IssueData data, IssueEnvironment env) {
    if (!fields.getRequiredKeys().contains(dateField)) {
      return;
    }
    TimeZone serverTimeZone = (TimeZone) env.getValue(serverTimeZoneKey);
    if (serverTimeZone == null) {
      return;
    }
    fields.setDateFormat((DateFormat) env.getValue(dateFormatKey));
    // The server's Date goes through the same rounding and conversion as a local change, so both
    // paths send a value of the same form.
    Integer dateInt = DateBucketCalculator.nearestDayIndex((Date) data.get(dateField), serverTimeZone);
    Date time = dateInt == null ? null : DayIndexConverter.toDate(dateInt, serverTimeZone);
    fields.setField(dateField, time);
  }

  @Override
  public Collection getUploadFields() {
    return Collections.singletonList(dateField);
  }

  @Override
  public String getDisplayName() {
    return "Due Date";
  }
}
