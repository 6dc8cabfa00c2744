package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Upload of one custom field's value through the issue update. A tracked (changed) field is
 * written and confirmed against the server; an untracked one only follows the server's value.
 * (The schema of custom field items is CustomField.)
 */
public abstract class CustomFieldUpload implements FieldedUploadAction {
  private final String name;
  private final String fieldId;
  private final DBAttribute<?> attribute;
  private final boolean tracked;

  protected CustomFieldUpload(String name, String fieldName, DBAttribute<?> attribute, boolean tracked) {
    this.name = name;
    this.fieldId = fieldName;
    this.attribute = attribute;
    this.tracked = tracked;
  }

  public String getName() {
    return name;
  }

  /**
   * The server's field id, e.g. "customfield_10000".
   */
  public String getFieldId() {
    return fieldId;
  }

  public boolean isChanged() {
    return tracked;
  }

  /**
   * Puts the local value into the outgoing fields; true when the fields changed.
   */
  protected abstract boolean applyToQuery(IssueEnvironment environment, IssueFields fields);

  /**
   * Puts the server's value into the fields.
   */
  protected abstract void writeValue(IssueFields fields, CustomFieldValue value, Locale locale);

  /**
   * Whether the server holds the value it held when the change was found (forCurrent: the current
   * version's value, the change's base) or the local value (the one applyToQuery sends).
   */
  protected abstract boolean matchesServerValue(CustomFieldValue serverValue, Locale locale, boolean forCurrent);

  public boolean validateFields(IssueEnvironment env, IssueFields fields, boolean viewByFill) {
    if (tracked)
      return applyToQuery(env, fields);
    IssueData issue = env.getIssue();
    if (viewByFill && issue != null)
      writeValue(fields, CustomField.findValue(issue, fieldId), null);
    return false;
  }

  /**
   * An untracked field is only collected for reloading; a changed one is done when the server
   * holds the local value.
   */
  public boolean validate(IssueData data, MutableIssueEnvironment env, UploadClock clock) {
    if (!tracked) {
      clock.add(attribute);
      return true;
    }
    if (!matchesServerValue(CustomField.findValue(data, fieldId), null, false))
      return false;
    clock.mark(attribute);
    return true;
  }

  /**
   * A changed field can be uploaded while the server still holds the value the change started from.
   */
  public boolean isAvailable(IssueData data, MutableIssueEnvironment env) {
    return !tracked || matchesServerValue(CustomField.findValue(data, fieldId), null, true);
  }

  public Collection getFieldIds() {
    return Collections.singleton(fieldId);
  }

  public List getTargets() {
    return UploadMethod.UPDATE_LIST;
  }

  public void applyTo(IssueContext2 context, ItemRef item) {
  }
}
