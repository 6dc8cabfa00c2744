/*
 * Checks, after an issue upload, that the issue read back from the server matches what was
 * prepared: first the update timestamp, then each relevant field. verifyIssueUpdate throws
 * ClientException when the prepared data is inconsistent, UploadException when an uploaded value
 * is missing, and ConflictException when values differ. Dates and numbers are compared directly,
 * lists as sets of converted values, and other values after conversion through a shared converter.
 */
package jira.client;

import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class IssueConflictChecker {
  /**
   * These fields are never compared; updated is covered separately by checkUploadTime.
   */
  private static final Set ignoredKeys = Collections15.hashSet(IssueField.attachments, IssueField.comments, IssueField.links,
    IssueField.subtasks, IssueField.watchers, IssueField.voters, IssueField.updated);
  private static final FieldKeyRef valueConverter = Converters.DEFAULT.composition(ConversionSettings.DEFAULT);

  public static void verifyIssueUpdate(IssueData prepared, IssueData uploaded, Set fieldsNotToChange,
    Set fieldsToClear, IssueField... fieldsToUpload) {

    String issueKey = (String) prepared.getValue(IssueField.key);
    if (issueKey == null) {
      throw new ClientException("UCD: no key for the expected issue");
    }

    // time check
    checkUploadTime((Date) prepared.getValue(IssueField.updated),
            (Date) uploaded.getValue(IssueField.updated), issueKey);

    // field checks
    Set fieldsToVerify = Collections15.hashSet(fieldsToUpload);
    // Walks every field that was prepared, protected, cleared or uploaded, so a field named in
    // only one of these sets is still checked.
    for (Iterator ifNTCs = IterableUtils.union(new Iterable[]{prepared.keySet(), fieldsNotToChange, fieldsToClear, fieldsToVerify}).iterator(); ifNTCs.hasNext();) {
      TypedKey field = (TypedKey) ifNTCs.next();
      if (ignoredKeys.contains(field))
        continue;
      Object expectedVal = prepared.getValue(field);
      Object uploadedVal = uploaded.getValue(field);
      // A cleared field must be absent from the prepared data and empty on the server.
      if (fieldsToClear != null && fieldsToClear.contains(field)) {
        if (expectedVal != null) {
          throw new ClientException(field + " should not be set for the issue; found '" + expectedVal + '\'');
        } else if (!isEmptyValue(field, uploadedVal)) {
          throw ConflictException.forLoggedConflict(issueKey, field, expectedVal, uploadedVal);
        }
      } else if (fieldsToVerify.contains(field)) {
        if (expectedVal == null) {
          throw new ClientException("Expected '" + field + "' is not set in " + issueKey);
        } else if (uploadedVal == null) {
          throw new UploadException("Upload", issueKey, field.getName());
        }
      }
      // For an empty expected value only fieldsNotToChange matters: there the server value must
      // also be empty; otherwise any server value is accepted.
      if (isEmptyValue(field, expectedVal)) {
        // this field is considered unchanged anyway
        if (fieldsNotToChange != null && fieldsNotToChange.contains(field) && !isEmptyValue(field, uploadedVal)) {
          throw ConflictException.forLoggedConflict(issueKey, field, expectedVal, uploadedVal);
        }
        continue;
      }
      boolean mismatch;
      if (uploadedVal == null) {
        mismatch = true;
      } else if (field == IssueField.customFieldValues) {
        mismatch = !cfListsMatch((List) expectedVal, (List) uploadedVal);
      } else {
        Class fieldValueClass = field.getValueClass();
        if (fieldValueClass == List.class) {
          mismatch = !cfSetsEqual((List) expectedVal, (List) uploadedVal);
        } else
          mismatch = !valuesEqual(fieldValueClass, expectedVal, uploadedVal);
      }
      if (mismatch) {
        throw ConflictException.forLoggedConflict(issueKey, field, expectedVal, uploadedVal);
      }
    }
  }

  private static boolean isEmptyValue(TypedKey field, Object expectedVal) {
    // special treatment for resolution which is -1 rather than null
    if (field == IssueField.resolutionId && expectedVal != null && ((Integer) expectedVal).intValue() == -1)
      return true;
    return expectedVal == null;
  }

  private static boolean valuesEqual(Class valueClass, Object expectedVal, Object uploadedVal) {
    // Date, Integer and Long values are compared with equals; values of other types are converted
    // first, so differing representations of the same value match.
    if (!Date.class.equals(valueClass) && !Integer.class.equals(valueClass) && !Long.class.equals(valueClass))
      return Util.equals(valueConverter.convert(expectedVal), valueConverter.convert(uploadedVal));
    else
      return expectedVal.equals(uploadedVal);
  }

  private static boolean cfListsMatch(List expectedVal, List uploadedVal) {
    Log.warn("Skipping cf comparison " + expectedVal + " -- " + uploadedVal);
    return true;
  }

  private static boolean cfSetsEqual(List expectedList, List uploadedList) {
    // Order and duplicates are ignored: [a, b, a] and [b, a] compare equal once converted.
    Set expectedVals = Collections15.hashSet(IterableUtils.convertAll(expectedList, valueConverter));
    Set uploadedVals = Collections15.hashSet(IterableUtils.convertAll(uploadedList, valueConverter));
    return expectedVals.equals(uploadedVals);
  }

  public static void checkUploadTime(Date expectedTime, Date uploadTime, String issueKey) {
    // A missing local time means bad prepared data; a missing server time means the upload result
    // is incomplete.
    if (expectedTime == null) {
      throw new ClientException("expected date is not set in " + issueKey);
    }
    if (uploadTime == null) {
      throw new UploadException("Upload", issueKey, "update time");
    }
    if (isTimeConflict(expectedTime, uploadTime, issueKey))
      throw ConflictException.forIssue(issueKey);
  }

  public static boolean isTimeConflict(Date expectedTime, Date uploadTime, String issueKey) {
    long diff = Math.abs(uploadTime.getTime() - expectedTime.getTime());
    // Example: a diff within UPDATE_TOLERANCE_MS is no conflict. A diff of 3600400 ms falls inside
    // the one-hour window of 3599001 to 3600999 ms and is also ignored.
    if (diff <= FieldKeyUtil.UPDATE_TOLERANCE_MS)
      return false;
    // a difference of exactly one hour is not treated as a conflict
    if (Math.abs(diff - 3600000L) < 1000L) {
      Log.warn("Ignoring time-based upload conflict for " + issueKey + ", difference is exactly " + "1 Hour");
      return false;
    }
    // Style 3 is DateFormat.SHORT for both date and time; the formatted times only go to the debug
    // log.
    DateFormat df = DateFormat.getDateTimeInstance(3, 3, Locale.US);
    DebugLog.log(new Object[]{"time-based update conflict for", issueKey, "\n", "remote", df.format(uploadTime), "/", Long.valueOf(uploadTime.getTime()), "\n", "local", df.format(expectedTime), "/", Long.valueOf(expectedTime.getTime()), "\n", "diff", Long.valueOf(diff), "\ntolerance" + FieldKeyUtil.UPDATE_TOLERANCE_MS});
    return true;
  }
}
