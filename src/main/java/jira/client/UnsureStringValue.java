/*
 * Upload action for a single string field whose server value is compared in trimmed form, with
 * blank values read as null. It writes the field only when the issue lists that field among its
 * required keys, and it sends an empty string as null.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Collections;

import org.almworks.util.Util;

class UnsureStringValue extends UnsureValue {
  private final IssueField field;

  public UnsureStringValue(DBAttribute attribute, IssueField field, String value, boolean tracked) {
    super(attribute, value, tracked, false);
    this.field = field;
  }

  @Override
  protected String readValue(IssueData data) {
    // Example: "  a " reads as "a", while "   " or a missing value reads as null.
    String value = Util.NN((String) data.getValue(field)).trim();
    if (value.isEmpty()) {
      return null;
    }
    return value;
  }

  protected boolean applyString(IssueFields issue, String value) {
    Collection keys = issue.getRequiredKeys();
    if (!keys.contains(field)) {
      return false;
    }
    if (value == null || value.isEmpty()) {
      value = null;
    }
    issue.setField(field, value);
    return true;
  }

  @Override
  public Collection getFieldIds() {
    return Collections.singletonList(field);
  }

  @Override
  public String getName() {
    return field.getName();
  }

  @Override
  protected boolean apply(IssueFields issue, Object value) {
    return applyString(issue, (String) value);
  }
}
