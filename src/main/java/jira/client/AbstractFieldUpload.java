package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.List;

/**
 * Base of the uploads of one issue field: the hooks of UploadRequiredMethod under the names the
 * field uploads give them. The first version is the local one, the second the current one.
 */
public abstract class AbstractFieldUpload extends UploadRequiredMethod {
  protected AbstractFieldUpload(List supportedMethods, DBAttribute attribute) {
    super(supportedMethods, attribute);
  }

  /**
   * The first item is wrapped as the local version and the second as the server version, in that
   * order, before collectChange sees them.
   */
  protected final boolean computeUploadState(Item localItem, Item currentItem, ActionStateSink sink) {
    return collectChange(ItemVersion.of(localItem), ItemVersion.of(currentItem), sink);
  }

  protected abstract boolean collectChange(ItemVersion local, ItemVersion server, ActionStateSink stateSink);

  /**
   * expectedIssue reaches matchesServer as isOriginal unchanged.
   */
  protected final boolean matchesExpected(IssueEnvironment env, IssueData issueData, boolean expectedIssue) {
    return matchesServer(env, issueData, expectedIssue);
  }

  protected abstract boolean matchesServer(IssueEnvironment env, IssueData issue, boolean isOriginal);

  /**
   * checkFields gives the answer of applyChange as it is.
   */
  public final boolean checkFields(IssueEnvironment env, IssueFields fields) {
    return applyChange(env, fields);
  }

  public abstract boolean applyChange(IssueEnvironment env, IssueFields fields);

  protected final void updateFields(IssueFields fields, IssueData data, IssueEnvironment env) {
    applyServerState(fields, data, env);
  }

  protected abstract void applyServerState(IssueFields fields, IssueData data, IssueEnvironment env);

  /**
   * getFieldIds and getUploadFields return the same collection.
   */
  public Collection getFieldIds() {
    return getUploadFields();
  }

  public abstract Collection getUploadFields();

  public String getName() {
    return getDisplayName();
  }

  public abstract String getDisplayName();

  /**
   * An upload is supported when it has upload methods to run it.
   */
  protected boolean isSupported() {
    // isSupported answers only from hasRequiredFields.
    return hasRequiredFields();
  }

  /**
   * The display name of a field is its keyLabel.
   */
  public static String fieldDisplayName(IssueField field) {
    return keyLabel(field);
  }
}
