/*
 * Uploads a single issue field whose value is passed as it is between the local attribute and the
 * server field. collectChange stores the server value, and also the local value when there is a
 * change, in the action state. applyChange writes the stored change, applyServerState copies the
 * server's value, and matchesServer compares the issue's field with the stored value through the
 * chosen Equality.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.DatabaseUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.TypedKey;

class SingleValueUpload extends AbstractFieldUpload {
  private final IssueField field;
  private final TypedKey originalKey;
  private final TypedKey changeKey;
  /**
   * Decides both whether collectChange sees a change and whether matchesServer finds a match.
   */
  private final Equality equality;

  SingleValueUpload(DBAttribute attribute, IssueField field, Equality equality, List supportedMethods) {
    super(supportedMethods, attribute);
    this.field = field;
    this.equality = equality;
    this.originalKey = TypedKey.create(attribute.getId() + "/original");
    this.changeKey = TypedKey.create(attribute.getId() + "/change");
  }

  public static SingleValueUpload create(DBAttribute sourceAttribute, IssueField uploadField) {
    // create compares through the attribute's database equality and uses NO_METHODS, while
    // createPlain uses Equality.DEFAULT and UPDATE_LIST.
    return new SingleValueUpload(sourceAttribute, uploadField, new DatabaseUtil.DBAttributeEquality(sourceAttribute),
      UploadMethod.NO_METHODS);
  }

  public static SingleValueUpload createPlain(DBAttribute sourceAttribute, IssueField uploadField) {
    return new SingleValueUpload(sourceAttribute, uploadField, Equality.DEFAULT, UploadMethod.UPDATE_LIST);
  }

  @Override
  protected boolean collectChange(ItemVersion local, ItemVersion server, ActionStateSink stateSink) {
    Object localValue = local.getValue(getAttribute());
    Object serverValue = server.getValue(getAttribute());
    // An unsupported upload never reports a change, so changeKey then holds the server value.
    boolean changed = isSupported() && !equality.areEqual(localValue, serverValue);
    // Same key layout as the date upload: originalKey gets the server value, and changeKey gets
    // the local value only when there was a change.
    stateSink.putValue(originalKey, serverValue);
    stateSink.putValue(changeKey, changed ? localValue : serverValue);
    return changed;
  }

  @Override
  protected boolean matchesServer(IssueEnvironment env, IssueData issue, boolean isOriginal) {
    // getServerValue and getStoredValue are protected, so a subclass can change what is compared
    // while keeping the same equality.
    Object serverValue = getServerValue(issue);
    Object storedValue = getStoredValue(env, isOriginal);
    return equality.areEqual(serverValue, storedValue);
  }

  protected Object getServerValue(IssueData issue) {
    return issue.getValue(field);
  }

  protected Object getStoredValue(IssueEnvironment env, boolean isOriginal) {
    return env.getValue(isOriginal ? originalKey : changeKey);
  }

  @Override
  public boolean applyChange(IssueEnvironment env, IssueFields fields) {
    if (!fields.getRequiredKeys().contains(field)) {
      return false;
    }
    // The stored value is written even when it is null, which clears the field.
    Object value = env.getValue(changeKey);
    fields.setField(field, value);
    return true;
  }

  @Override
  protected void applyServerState(IssueFields fields, IssueData data, IssueEnvironment env) {
    // Fields that the request does not ask for are left untouched.
    if (!fields.getRequiredKeys().contains(field)) {
      return;
    }
    Object value = data.getValue(field);
    fields.setField(field, value);
  }

  @Override
  public String toString() {
    return "upload(SL):" + field.getName();
  }

  @Override
  public Collection getUploadFields() {
    return Collections.singleton(field);
  }

  @Override
  public String getDisplayName() {
    return AbstractFieldUpload.fieldDisplayName(field);
  }
}
