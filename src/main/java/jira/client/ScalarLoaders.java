package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Loaders of scalar custom fields: the field key text with the attribute that holds its value.
 */
class ScalarLoaders {
  private ScalarLoaders() {
  }

  /**
   * Neither argument is checked, so null is kept as given.
   */
  static DataLoader create(String fieldKey, DBAttribute<?> attribute) {
    return new ScalarLoader(fieldKey, attribute);
  }

  /**
   * Holds a field key and its attribute, both fixed at construction.
   */
  static class ScalarLoader implements DataLoader {
    private final String fieldKey;
    private final DBAttribute<?> attribute;

    ScalarLoader(String fieldKey, DBAttribute<?> attribute) {
      this.fieldKey = fieldKey;
      this.attribute = attribute;
    }

    public String getFieldKey() {
      return fieldKey;
    }

    public DBAttribute<?> getAttribute() {
      return attribute;
    }

    public String toString() {
      return "ScalarLoader(" + fieldKey + ", " + attribute + ")";
    }
  }
}
