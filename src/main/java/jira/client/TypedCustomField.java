/*
 * Upload action for a typed scalar custom field, whose matching, querying and writing all go
 * through one ValueFormat. matchesServerValue compares the server value with the current or
 * original value, and applyToQuery expects the original value under the field id. writeValue
 * parses a server value and writes it back in field form.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Locale;

class TypedCustomField extends CustomFieldUpload {
  private final ValueFormat format;
  private final Object currentValue;
  private final Object originalValue;

  TypedCustomField(String name, String fieldName, ValueFormat format, Object currentValue,
    Object originalValue, DBAttribute<?> attribute, boolean tracked)
  {
    super(name, fieldName, attribute, tracked);
    this.format = format;
    this.currentValue = currentValue;
    this.originalValue = originalValue;
  }

  @Override
  protected boolean matchesServerValue(CustomFieldValue fieldValue, Locale locale, boolean modified) {
    // The modified flag picks the current value, otherwise the original; the format decides
    // equality under the given locale.
    Object value = modified ? currentValue : originalValue;
    return format.matches(fieldValue, value, locale);
  }

  @Override
  protected boolean applyToQuery(IssueEnvironment environment, IssueFields fields) {
    return fields.matchesList(getFieldId(), format.toFieldValue(originalValue));
  }

  @Override
  protected void writeValue(IssueFields fields, CustomFieldValue value, Locale locale) {
    Object object = format.parse(value, locale);
    fields.matchesList(getFieldId(), format.toFieldValue(object));
  }

  @Override
  public String toString() {
    // A changed action shows its original value, and an unchanged one its current value.
    return "ScalarCF " + (isChanged() ? getFieldId() + " <- " + originalValue : getFieldId() + " = " + currentValue);
  }
}
