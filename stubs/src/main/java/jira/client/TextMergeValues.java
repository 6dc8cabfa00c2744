// Stand-in for the host application's merge values of text fields, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public class TextMergeValues {
  private TextMergeValues() {
  }

  public static MergeValue create(DBReader reader, EditModel model, Object field) {
    return FieldMergeValue.of(reader, model, field);
  }
}
