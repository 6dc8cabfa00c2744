package jira.client;

import java.util.Map;

import org.almworks.util.Collections15;

/**
 * The custom-field sync that downloaded issues are stored through: a binding for each known field
 * kind (the server's field key), text for any other kind.
 */
class SyncFieldBindings {
  /** Text as the server sends it, trimmed; blank text is no value. */
  static final ValueType TEXT = new ValueType(String.class) {
    public Object parseValue(IssueWriter issueWriter, String string) {
      String text = string == null ? "" : string.trim();
      return text.length() == 0 ? null : text;
    }

    public ScalarQueryDescriptor createQuery(String viewGroup, String baseSort) {
      return new ScalarQueryDescriptor(FieldScope.CUSTOM, String.class).editable(false).visible(true).key(viewGroup + baseSort);
    }
  };

  static final FieldBinding TEXT_FIELD = scalar(TEXT, "text", TypedChangeComparer.STRING);

  private static final String SYSTEM = "com.atlassian.jira.plugin.system.customfieldtypes:";

  static {
    Map defaults = FieldSchemas.defaults;
    defaults.put(SYSTEM + "textfield", TEXT_FIELD);
    defaults.put(SYSTEM + "textarea", TEXT_FIELD);
    defaults.put(SYSTEM + "float", scalar(new DecimalValueType(false), "decimal", TypedChangeComparer.DECIMAL));
    defaults.put(SYSTEM + "datepicker", scalar(new IntegerValueType(), "day", null));
  }

  private SyncFieldBindings() {
  }

  /**
   * The comparer finds a local change of the field's value and gives its upload (null: none).
   */
  private static FieldBinding scalar(ValueType type, String name, ChangeComparer comparer) {
    return ScalarCustomField.create(type, false, name, null, null, null, comparer);
  }

  /**
   * A custom-field sync over the bindings of the known kinds.
   */
  static CustomFieldSync create() {
    return new CustomFieldSync(Collections15.hashMap(FieldSchemas.defaults), TEXT_FIELD);
  }
}
