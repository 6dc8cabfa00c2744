/*
 * Change record for one scalar custom field, keyed by a field key and shown with a label. It
 * writes the new value into the issue fields through its ValueFormat, and reads the server value
 * back by parsing the single stored custom value.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class SimpleFieldValue extends UnsureValue {
  public static final Set FIELD_KEYS = Collections.singleton(IssueField.customFieldValues);

  private final String key;
  private final String label;
  private final ValueFormat format;

  SimpleFieldValue(DBAttribute<?> attribute, Object oldValue, boolean modified, String key, String label,
    ValueFormat format, boolean tracked)
  {
    super(attribute, oldValue, modified, tracked);
    this.key = key;
    this.label = label;
    this.format = format;
  }

  @Override
  protected boolean apply(IssueFields fields, Object newValue) {
    Map changes = fields.getChanges();
    // The value is applied when there is no change map or the map already holds this key;
    // otherwise false reports that nothing was written.
    if (changes == null || changes.containsKey(key)) {
      fields.matchesList(key, format.toFieldValue(newValue));
      return true;
    }
    return false;
  }

  @Override
  protected Object readValue(IssueData data) {
    CustomFieldValue value = CustomField.findValue(data, key);
    List values = value != null ? value.getValues() : null;
    if (values == null || values.isEmpty())
      return null;
    // Several values on a scalar field are logged and treated as no value.
    if (values.size() != 1) {
      DebugLog.error("Wrong scalar value", value);
      return null;
    }
    Locale locale = (Locale) data.getValue(IssueField.locale);
    // A missing issue locale falls back to the JVM default locale, with a warning.
    if (locale == null) {
      DebugLog.warning("Using default locale");
      locale = Locale.getDefault();
    }
    return format.parse(value, locale);
  }

  @Override
  public Collection getFieldIds() {
    return FIELD_KEYS;
  }

  @Override
  public String getName() {
    // For example, label "Team" and key "cf1" give "Team (cf1)".
    return label + " (" + key + ")";
  }
}
