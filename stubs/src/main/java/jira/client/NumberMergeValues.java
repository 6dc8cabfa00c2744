// Stand-in for the host application's merge values of number fields, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public class NumberMergeValues {
  private NumberMergeValues() {
  }

  public static MergeValue create(DBReader reader, EditModel model, Object field) {
    return FieldMergeValue.of(reader, model, field);
  }
}
