/*
 * Uploads the remaining estimate as a singleton action. apply records the expected server
 * remaining and spent time, and the local remaining value, in the state sink. isAvailable checks
 * that the server still holds the expected values, validateFields sets the estimate field when it
 * differs, and validate checks the returned issue. When a work log query is present, this action
 * leaves the estimate to that query, which passes the value to its last step.
 */
package jira.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class EstimateTracking extends Action implements FieldedUploadAction {
  private static final List fields = Arrays.asList(IssueField.estimateSeconds);
  public static final EstimateTracking instance = new EstimateTracking();
  private static final TypedKey remainExpectedKey = TypedKey.create("estimate/remain/expected");
  private static final TypedKey remainUploadKey = TypedKey.create("estimate/remain/upload");
  private static final TypedKey spentExpectedKey = TypedKey.create("estimate/spent/expected");

  private EstimateTracking() {}

  @Override
  public String getName() {
    return "Time Tracking";
  }

  /**
   * Missing spent time is stored as 0, so it compares equal to a server issue that reports none.
   */
  @Override
  public void apply(Item local, Item shared, ActionStateSink l) {
    Integer remainExpected = shared.getValue(ItemAttributes.REMAINING_ESTIMATE);
    l.putValue(remainExpectedKey, remainExpected);
    l.putValue(spentExpectedKey, Util.NN(shared.getValue(ItemAttributes.TIME_SPENT), 0));
    Integer remainUpload = local.getValue(ItemAttributes.REMAINING_ESTIMATE);
    l.putValue(remainUploadKey, remainUpload);
    l.setActionEnabled(this, true);
  }

  /**
   * True only if the server's remaining estimate and spent time (null read as 0) still equal the
   * values recorded by apply.
   */
  @Override
  public boolean isAvailable(IssueData baseIssue, MutableIssueEnvironment value) {
    return Util.equals(baseIssue.getValue(IssueField.estimateSeconds), value.getValue(remainExpectedKey)) &&
      Util.equals(Util.NN((Integer) baseIssue.getValue(IssueField.timeSpentSeconds), 0), value.getValue(spentExpectedKey));
  }

  @Override
  public List getTargets() {
    return UploadMethod.UPDATE_LIST;
  }

  /**
   * Example: expected remaining 3600 and local 1800 give true; equal values, or queued work logs,
   * give false.
   */
  private boolean needsUpload(IssueEnvironment value) {
    if (WorklogQuery.hasWorklogs(value)) {
      return false;
    }
    Object expected = value.getValue(remainExpectedKey);
    Object actual = getRemainUpload(value);
    return !Util.equals(expected, actual);
  }

  /**
   * Returns true only when the field was set. If the estimate alias is not among the required
   * keys, the change cannot be sent and false is returned. On create with nothing to upload, the
   * server estimate is copied instead.
   */
  @Override
  public boolean validateFields(IssueEnvironment value, IssueFields c, boolean isCreate) {
    if (needsUpload(value)) {
      if (!c.getRequiredKeys().contains(IssueField.estimateSecondsAlias)) {
        return false;
      }
      c.setField(IssueField.estimateSecondsAlias, getRemainUpload(value));
      return true;
    } else { // upload not needed
      if (isCreate)
        applyServerEstimate(value, c);
      return false;
    }
  }

  /**
   * Returns without setting anything when the alias is not required, and logs when the server
   * state or its estimate field is missing.
   */
  private void applyServerEstimate(IssueEnvironment value, IssueFields c) {
    IssueData serverValues = value.getIssue();
    if (serverValues == null) {
      DebugLog.error("Missing server state", value.getTime());
      return;
    }
    if (!c.getRequiredKeys().contains(IssueField.estimateSecondsAlias)) {
      return;
    }
    if (!serverValues.getOrigin().getFields().contains(IssueField.estimateSeconds)) {
      DebugLog.warning(serverValues.getOrigin(), "Missing server estimate");
      return;
    }
    Integer timeSeconds = (Integer) serverValues.getValue(IssueField.estimateSeconds);
    c.setField(IssueField.estimateSecondsAlias, timeSeconds);
  }

  @Override
  public Collection getFieldIds() {
    return fields;
  }

  /**
   * With work logs queued, the result is accepted as is. Otherwise the returned issue must carry
   * the estimate field and match the uploaded value, after which the time tracking attributes are
   * requested for reload.
   */
  @Override
  public boolean validate(IssueData after, MutableIssueEnvironment environment, UploadClock clock) {
    if (WorklogQuery.hasWorklogs(environment)) {
      return true;
    }
    boolean gotEstimate = after.getOrigin().getFields().contains(IssueField.estimateSeconds);
    if (!gotEstimate)
      return false;
    Integer expected = getRemainUpload(environment);
    Object actual = after.getValue(IssueField.estimateSeconds);
    if (!TimeUtils.sameValue(expected, (Integer) actual))
      return false;

    requestFields((UploadStepTracker) clock);

    return true;
  }

  public static void requestFields(UploadStepTracker clock) {
    clock.addAttribute(ItemAttributes.ORIGINAL_ESTIMATE);
    clock.addAttribute(ItemAttributes.REMAINING_ESTIMATE);
    clock.addAttribute(ItemAttributes.TIME_TRACKING);
    clock.addAttribute(ItemAttributes.TIME_SPENT);
  }

  @Override
  public void applyTo(IssueContext2 context, ItemRef issue) {
  }

  public Integer getRemainUpload(IssueEnvironment environment) {
    return (Integer) environment.getValue(remainUploadKey);
  }
}
