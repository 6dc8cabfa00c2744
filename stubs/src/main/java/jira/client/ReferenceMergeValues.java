// Stand-in for the host application's merge values of reference fields, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public class ReferenceMergeValues {
  private ReferenceMergeValues() {
  }

  public static MergeValue create(DBReader reader, EditModel model, Object field) {
    return FieldMergeValue.of(reader, model, field);
  }
}
