/*
 * Uploads a reference that the server stores as two issue fields: a primary value such as an id,
 * and its string form. A ChangeTracker stores the original and changed pairs as DateRange values,
 * with the primary value as start and the string as end. collectChange also marks an unchanged,
 * non-forced upload under noChangeKey. applyChange and applyServerState write the required fields
 * through uploadValue, which checks each value against the server's allowed values. matchesServer
 * compares the issue's fields with the stored pair, preferring the primary field. uploadValue is
 * static and is also used by StringIdUpload.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Uploads a value that is kept in two issue fields: a primary value and its string form.
 */
public class PairUpload extends AbstractFieldUpload {
  private final ChangeTracker pairValue;
  /**
   * True only for createStrict; it keeps noChangeKey unset and makes matchesServer skip the change
   * check for an unsupported upload whether or not the value changed.
   */
  private final boolean forced;
  private final TypedKey noChangeKey;
  private final IssueField primaryField;
  private final IssueField secondaryField;

  PairUpload(DBAttribute sourceAttribute, DBAttribute primaryAttribute,
    DBAttribute secondaryAttribute, IssueField primaryField, IssueField secondaryField,
    List supportedMethods, boolean forced)
  {
    super(supportedMethods, sourceAttribute);
    this.primaryField = primaryField;
    this.secondaryField = secondaryField;
    this.forced = forced;
    this.pairValue = ChangeTracker
      .create(sourceAttribute.getId(), primaryAttribute, secondaryAttribute);
    // Set to true in the action state when collectChange found no change and the upload is not
    // forced.
    this.noChangeKey = TypedKey.create(sourceAttribute.getId() + "/noChange");
  }

  public static PairUpload create(DBAttribute sourceAttribute, DBAttribute primaryAttribute,
    DBAttribute secondaryAttribute, IssueField primaryField, IssueField secondaryField)
  {
    // create uses NO_METHODS without forcing, while createStrict uses UPDATE_LIST with forcing.
    return new PairUpload(sourceAttribute, primaryAttribute, secondaryAttribute, primaryField, secondaryField, UploadMethod.NO_METHODS,
      false);
  }

  public static PairUpload createStrict(DBAttribute sourceAttribute, DBAttribute primaryAttribute,
    DBAttribute secondaryAttribute, IssueField primaryField, IssueField secondaryField)
  {
    return new PairUpload(sourceAttribute, primaryAttribute, secondaryAttribute, primaryField, secondaryField, UploadMethod.UPDATE_LIST,
      true);
  }

  public Object getValue(IssueEnvironment env) {
    // Returns the primary part of the changed pair, or null when nothing was stored.
    DateRange range = (DateRange) pairValue.getChange(env);
    return range != null ? range.getStart() : null;
  }
  
  @Override
  protected boolean collectChange(ItemVersion local, ItemVersion server, ActionStateSink stateSink) {
    boolean changed = pairValue.storeChange(getAttribute(), local, server, stateSink);
    if (!changed && !forced) {
      stateSink.putValue(noChangeKey, true);
    }
    return changed;
  }
  
  @Override
  public boolean applyChange(IssueEnvironment env, IssueFields fields) {
    DateRange dateRange = (DateRange) pairValue.getChange(env);
    Set fieldKeyList = fields.getRequiredKeys();
    boolean longRequired = fieldKeyList.contains(primaryField);
    boolean stringRequired = fieldKeyList.contains(secondaryField);
    Object longValue;
    String stringValue;
    // With no stored pair, both values stay null, and writing them clears the fields.
    if (dateRange != null) {
      longValue = dateRange.getStart();
      stringValue = (String) dateRange.getEnd();
    } else {
      longValue = null;
      stringValue = null;
    }
    // A field whose value is rejected is dropped from the result, so the method returns true only
    // if at least one required field was written.
    if (longRequired && !uploadValue(env, fields, primaryField, longValue)) {
      longRequired = false;
    }
    if (stringRequired && !uploadValue(env, fields, secondaryField, stringValue)) {
      stringRequired = false;
    }
    return stringRequired || longRequired;
  }

  public static boolean uploadValue(IssueEnvironment env, IssueFields fields, IssueField field, Object value) {
    Map<IssueField,List<String>> allowedValues = fields.getValues();
    // A null value, or a field with no list of allowed values, skips the check and is written as
    // it is.
    if (allowedValues != null && value != null) {
      List<String> values = allowedValues.get(field);
      // Values are compared by their string form. With allowed values ["1", "2"], a Long 3 becomes
      // "3" and is not found, so an ILLEGAL_VALUE event is added and the field is left unset.
      if (values != null && !values.contains(String.valueOf(value))) {
        env.addEvent(ProblemKind.ILLEGAL_VALUE, value + " is illegal value for " + field.getName(),
          "Cannot upload illegal value '" + value + "' for field '" + field.getName() + "'. Please set proper value and retry upload.");
        return false;
      }
    }
    fields.setField(field, value);
    return true;
  }

  @Override
  protected void applyServerState(IssueFields fields, IssueData data, IssueEnvironment env) {
    Set keys = fields.getRequiredKeys();
    boolean needPrimary = keys.contains(primaryField);
    boolean needSecondary = keys.contains(secondaryField);
    if (!needPrimary && !needSecondary) {
      return;
    }

    Object primary = data.getValue(primaryField);
    String secondary = (String) data.getValue(secondaryField);
    // When both fields are absent on the server, each needed field is cleared through uploadValue
    // with null.
    if (primary == null && secondary == null) {
      if (needPrimary) {
        uploadValue(env, fields, primaryField, null);
      }
      if (needSecondary) {
        uploadValue(env, fields, secondaryField, null);
      }
      return;
    }

    // Only one field is written: the primary when it is needed and present, otherwise the string.
    if (needPrimary && primary != null) {
      uploadValue(env, fields, primaryField, primary);
      return;
    }
    if (needSecondary && secondary != null) {
      uploadValue(env, fields, secondaryField, secondary);
      return;
    }
    // Reached when the only needed field is absent on the server while the other one is present;
    // the local change is sent instead.
    DebugLog.warning(new Object[]{"Cannot set server state", needPrimary, needSecondary, primaryField, secondaryField,
      primary, secondary});
    applyChange(env, fields);
  }

  @Override
  protected boolean matchesServer(IssueEnvironment env, IssueData issue, boolean isOriginal) {
    // For the change check, an unsupported upload that is forced or found no change counts as
    // matching without looking at the issue.
    if (!isOriginal) {
      boolean skip = forced || Boolean.TRUE.equals(env.getValue(noChangeKey));
      if (!isSupported() && skip) {
        return true;
      }
    }

    Set issueFields = issue.getOrigin().getFields();
    // An issue loaded without either field cannot be compared, so it does not match.
    if (!issueFields.contains(primaryField) && !issueFields.contains(secondaryField)) {
      return false;
    }

    DateRange pair = getPair(env, isOriginal);
    Object issueFulfillment = issue.getValue(primaryField);
    String issueFulfillmentString = (String) issue.getValue(secondaryField);
    if (pair == null) {
      // A missing stored pair matches only an issue whose two fields are both empty.
      return issueFulfillment == null && issueFulfillmentString == null;
    }
    // The primary field decides whenever the issue has it; for example, issue primary 3 and stored
    // start 3 match even if the names differ. The string is compared only when the primary is
    // null.
    if (issueFulfillment != null) {
      return Util.equals(issueFulfillment, pair.getStart());
    }
    return Util.equals(issueFulfillmentString, pair.getEnd());
  }

  public DateRange getPair(IssueEnvironment env, boolean isOriginal) {
    if (isOriginal) {
      return (DateRange) pairValue.getOriginal(env);
    } else {
      return (DateRange) pairValue.getChange(env);
    }
  }

  @Override
  public String toString() {
    return "upload(pair):" + primaryField.getName() + "," + secondaryField.getName();
  }

  @Override
  public Collection getUploadFields() {
    return Collections.singleton(primaryField);
  }

  @Override
  public String getDisplayName() {
    return AbstractFieldUpload.fieldDisplayName(secondaryField);
  }
}
