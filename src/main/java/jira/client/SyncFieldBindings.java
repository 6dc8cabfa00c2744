package jira.client;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * The custom-field sync that downloaded issues are stored through: a binding for each known field
 * kind (the server's field key), text for any other kind.
 */
class SyncFieldBindings {
  /** Text as the server sends it, trimmed; blank text is no value. */
  static final ValueType TEXT = new ValueType(String.class) {
    public Object parseValue(IssueWriter issueWriter, String string) {
      // Null and whitespace-only text both become null, so an empty field stores no value; "  x "
      // gives "x".
      String text = string == null ? "" : string.trim();
      return text.length() == 0 ? null : text;
    }

    public ScalarQueryDescriptor createQuery(String viewGroup, String baseSort) {
      // Custom, read-only and visible; the key joins the view group and the base sort.
      return new ScalarQueryDescriptor(FieldScope.CUSTOM, String.class).editable(false).visible(true).key(viewGroup + baseSort);
    }
  };

  static final FieldBinding TEXT_FIELD = scalar(TEXT, "text", TypedChangeComparer.STRING);

  static final ScalarCustomField DATE_FIELD = scalar(new IntegerValueType(), "day", TypedChangeComparer.DAY);

  /** Labels (the system field and the labels kind): one text of all the issue's labels, separated by spaces. */
  static final FieldBinding LABELS_FIELD = new ScalarCustomField(TEXT, false, "labels", null, null, null, TypedChangeComparer.LABELS) {
    public void loadValues(List values, IssueItem configurationItem, IssueItem valueItem) {
      StringBuilder text = new StringBuilder();
      // Null values count as no labels. Each label is preceded by a space, so labels a and b give
      // " a b".
      for (Object value : Util.NN(values, Collections15.emptyList()))
        text.append(' ').append(((FieldValue) value).getText());
      // The joined text is loaded as one value with no id.
      super.loadValues(Collections.singletonList(new FieldValue(text.toString(), null)), configurationItem, valueItem);
    }
  };

  private static final String SYSTEM = "com.atlassian.jira.plugin.system.customfieldtypes:";

  static {
    Map defaults = FieldSchemas.defaults;
    defaults.put(SYSTEM + "textfield", TEXT_FIELD);
    defaults.put(SYSTEM + "textarea", TEXT_FIELD);
    defaults.put(SYSTEM + "float", scalar(new DecimalValueType(false), "decimal", TypedChangeComparer.DECIMAL));
    defaults.put(SYSTEM + "datepicker", DATE_FIELD);
    // Both label keys share one binding.
    defaults.put(CustomFieldTypes.LABELS_TYPE, LABELS_FIELD);
    defaults.put(CustomFieldTypes.LABELS_PLUGIN_KEY, LABELS_FIELD);
  }

  private SyncFieldBindings() {
  }

  /**
   * The comparer finds a local change of the field's value and gives its upload (null: none).
   */
  private static ScalarCustomField scalar(ValueType type, String name, ChangeComparer comparer) {
    return ScalarCustomField.create(type, false, name, null, null, null, comparer);
  }

  /**
   * A custom-field sync over the bindings of the known kinds.
   */
  static CustomFieldSync create() {
    // Copies the defaults, so later registrations do not reach this sync. Kinds with no binding
    // fall back to TEXT_FIELD.
    return new CustomFieldSync(Collections15.hashMap(FieldSchemas.defaults), TEXT_FIELD);
  }
}
