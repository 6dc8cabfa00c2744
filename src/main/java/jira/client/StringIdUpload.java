/*
 * Uploads a field whose value is a string mapped from the source attribute through
 * mappedAttribute, such as a user id. During collectChange a ChangeTracker stores the original and
 * changed strings in the action state. applyChange and applyServerState write the field through
 * PairUpload.uploadValue, which can reject a string that is not among the server's allowed values.
 * matchesServer compares the issue's string with the stored one.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Util;

public class StringIdUpload extends AbstractFieldUpload {
  private final IssueField field;
  private final ChangeTracker valueMapper;

  StringIdUpload(DBAttribute sourceAttribute, DBAttribute mappedAttribute,
    IssueField field, List supportedMethods)
  {
    super(supportedMethods, sourceAttribute);
    this.field = field;
    this.valueMapper = ChangeTracker.create(sourceAttribute.getId(), mappedAttribute);
  }

  public static StringIdUpload create(DBAttribute sourceAttribute, DBAttribute mappedAttribute,
    IssueField field)
  {
    return new StringIdUpload(sourceAttribute, mappedAttribute, field, UploadMethod.UPDATE_LIST);
  }

  public static StringIdUpload createWithList(DBAttribute sourceAttribute, DBAttribute mappedAttribute,
    IssueField field, List supportedMethods)
  {
    return new StringIdUpload(sourceAttribute, mappedAttribute, field, supportedMethods);
  }

  @Override
  protected boolean collectChange(ItemVersion local, ItemVersion server, ActionStateSink stateSink) {
    // The change flag comes straight from the tracker, which also stores both strings.
    return valueMapper.storeChange(getAttribute(), local, server, stateSink);
  }

  @Override
  public boolean applyChange(IssueEnvironment env, IssueFields fields) {
    if (!hasField(fields)) {
      return false;
    }
    String value = getStoredValue(env);
    // Returns false when the field is not required or when the value is rejected as illegal.
    return PairUpload.uploadValue(env, fields, field, value);
  }

  @Override
  protected void applyServerState(IssueFields fields, IssueData data, IssueEnvironment env) {
    if (!hasField(fields)) {
      return;
    }
    Object value = data.getValue(field);
    // The server's own value goes through the same check, so a server value missing from the
    // allowed list also raises an event.
    PairUpload.uploadValue(env, fields, field, value);
  }

  @Override
  protected boolean matchesServer(IssueEnvironment env, IssueData issue, boolean isOriginal) {
    String storedValue = isOriginal ? (String) valueMapper.getOriginal(env) : (String) valueMapper.getChange(env);
    String issueValue = (String) issue.getValue(field);
    // Null on both sides counts as a match.
    return Util.equals(issueValue, storedValue);
  }

  public String getValue(IssueEnvironment env) {
    return (String) valueMapper.getChange(env);
  }

  private boolean hasField(IssueFields fields) {
    return fields.getRequiredKeys().contains(field);
  }

  /**
   * Returns the same value as getValue: the changed string, not the original.
   */
  public String getStoredValue(IssueEnvironment env) {
    return (String) valueMapper.getChange(env);
  }

  @Override
  public String toString() {
    return "upload(strId):" + field.getName();
  }

  @Override
  public Collection getUploadFields() {
    return Collections.singleton(field);
  }

  @Override
  public String getDisplayName() {
    // Example: a field named "Assignee_user" gives "assignee"; a name without the "_user" ending
    // is only lowercased.
    return Util.lower(field.getName()).replaceFirst("_user$", "");
  }
}
