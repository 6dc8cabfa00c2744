package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Base for upload actions that track whether an attribute requires upload.
 */
public abstract class UploadRequiredMethod extends Action implements FieldedUploadAction {
  /**
   * Type is Boolean.
   */
  private final TypedKey uploadRequiredKey;
  private final List requiredFields;
  private final DBAttribute attribute;

  protected UploadRequiredMethod(List requiredFields, DBAttribute attribute) {
    // A null list becomes empty, so getTargets never returns null.
    if (requiredFields == null)
      requiredFields = Collections15.emptyList();
    this.requiredFields = requiredFields;
    // The key comes from the attribute name, e.g. attribute "parent" gives
    // "parent/uploadRequired". Methods on same-named attributes share it.
    uploadRequiredKey = TypedKey.create(attribute.getName() + "/uploadRequired");
    this.attribute = attribute;
  }

  protected final DBAttribute getAttribute() {
    return attribute;
  }

  @Override
  public final void apply(Item localItem, Item currentItem, ActionStateSink sink) {
    boolean required = computeUploadState(localItem, currentItem, sink);
    // The computed flag is stored for later checks and also decides whether the action is enabled.
    sink.putValue(uploadRequiredKey, required);
    sink.setActionEnabled(this, required);
  }

  protected abstract boolean computeUploadState(Item localItem, Item currentItem, ActionStateSink sink);

  @Override
  public final boolean isAvailable(IssueData issueData, MutableIssueEnvironment env) {
    // Availability compares against the state expected before upload.
    return matchesExpected(env, issueData, true);
  }

  /**
   * Returns true if the expected state of the issue data
   * is the same as the state expected after successful upload. 
   * @param expectedIssue if true, expected state of the issue if a local model is uploaded,
   * if false, expected state after successful upload
   */
  protected abstract boolean matchesExpected(IssueEnvironment env, IssueData issueData, boolean expectedIssue);

  @Override
  public final boolean validateFields(IssueEnvironment env, IssueFields fields, boolean userInteraction) {
    // When upload is required, checkFields decides. Otherwise, with user interaction, the fields
    // are refreshed from the issue and the result is false.
    if (isUploadRequired(env)) {
      return checkFields(env, fields);
    }
    if (userInteraction) {
      IssueData issue = env.getIssue();
      if (issue != null)
        updateFields(fields, issue, env);
    }
    return false;
  }

  public abstract boolean checkFields(IssueEnvironment env, IssueFields fields);      

  protected abstract void updateFields(IssueFields fields, IssueData data, IssueEnvironment env);

  /**
   * Returns if upload step is performed.
   */
  @Override
  public boolean validate(IssueData issueData, MutableIssueEnvironment env, UploadClock clock) {
    // Only a field needing upload is checked against the post-upload state; on a mismatch nothing
    // is recorded and false is returned.
    if (isUploadRequired(env)) {
      // check that state of the field did not change on the server
      if (!matchesExpected(env, issueData, false))
        return false;
    }
    recordState(env, clock);
    return true;
  }

  /**
   * Records the upload state using the clock of the given context.
   */
  public void recordState(IssueContext2 currentContext) {
    recordState(currentContext, currentContext.getClock());
  }

  public void recordState(MutableIssueEnvironment env, UploadClock clock) {
    // Adds the attribute to the clock and clears the upload-required flag.
    clock.mark(attribute);
    // current state is expected next upload state
    env.putValue(uploadRequiredKey, false);
  }

  @Override
  public List getTargets() {
    return requiredFields;
  }

  @Override
  public void applyTo(IssueContext2 context, ItemRef item) {
  }

  public final boolean isUploadRequired(IssueEnvironment env) {
    Boolean state = (Boolean) env.getValue(uploadRequiredKey);
    // A missing state is logged and counts as not required.
    DebugLog.check(state != null, "Missing upload state", this, attribute);
    return Boolean.TRUE.equals(state);
  }

  public final boolean hasRequiredFields() {
    return !requiredFields.isEmpty();
  }

  public static String keyLabel(IssueField issueKey) {
    // E.g. "fix__version-id" gives "fix version id", and "_key_" gives "key" after trimming.
    return Util.lower(issueKey.getName()).replaceAll("[-_]+", " ").trim();
  }

}
