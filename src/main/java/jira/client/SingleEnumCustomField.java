/*
 * Upload action for a custom field holding one enum value, compared as text. It keeps the new and
 * the original text, converts server field values to text with the converter, and checks or writes
 * a single trimmed string under the field id. Whether the action is tracked depends on whether
 * create received an old item.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.almworks.util.Util;

class SingleEnumCustomField extends CustomFieldUpload {
  private final String currentValue;
  private final String originalValue;
  private final ValueConverter converter;

  private SingleEnumCustomField(String name, String fieldName, DBAttribute<?> attribute, String newValue, String oldValue,
    ValueConverter converter, boolean tracked)
  {
    super(name, fieldName, attribute, tracked);
    currentValue = newValue;
    originalValue = oldValue;
    this.converter = converter;
  }

  public static FieldedUploadAction create(String name, String fieldName, String value, Item oldItem,
    DBAttribute<?> attribute, ValueConverter converter)
  {
    // Without an old item there is no original text and the action is untracked; with one, the
    // original text is converted from the old item's id.
    if (oldItem == null)
      return new SingleEnumCustomField(name, fieldName, attribute, value, null, converter, false);
    else {
      String originalValue = converter.toText(oldItem.getReader(), oldItem.getItemId());
      return new SingleEnumCustomField(name, fieldName, attribute, value, originalValue, converter, true);
    }
  }

  @Override
  protected boolean applyToQuery(IssueEnvironment environment, IssueFields fields) {
    // A null original matches an empty list; otherwise it matches a one-element list holding the
    // original text.
    return fields.matchesList(getFieldId(),
      originalValue != null ? Collections.singletonList(originalValue) : Collections.<String>emptyList());
  }

  @Override
  protected void writeValue(IssueFields fields, CustomFieldValue value, Locale locale) {
    List values = value.getValues();
    // An empty server value writes nothing; otherwise only the first entry is converted, with null
    // treated as empty text, and then trimmed.
    if (values == null || values.isEmpty())
      return;
    List<String> strings = Collections.singletonList(Util.NN(converter.fieldValueToText((FieldValue) values.get(0))).trim());
    fields.matchesList(getFieldId(), strings);
  }

  @Override
  protected boolean matchesServerValue(CustomFieldValue serverValue, Locale locale, boolean forCurrent) {
    // forCurrent picks the new text, otherwise the original; a null expected value matches only a
    // missing server value, and an empty value list never matches.
    String value = forCurrent ? currentValue : originalValue;
    if (value == null)
      return serverValue == null;
    if (serverValue == null)
      return false;
    List values = serverValue.getValues();
    if (values == null || values.isEmpty())
      return false;
    DebugLog.check(values.size() == 1, "Wrong server value", getFieldId(), values);
    // Only the first server entry is compared, after trimming, so " High " equals the expected
    // "High".
    return Util.NN(converter.fieldValueToText((FieldValue) values.get(0))).trim().equals(value);
  }

  @Override
  public String toString() {
    return "SingleEnumCF " + getFieldId() + (isChanged() ? " <- " + originalValue : " = " + currentValue);
  }
}
