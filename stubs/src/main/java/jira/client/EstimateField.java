// Stand-in for the host application's time estimate field of an editor, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

public class EstimateField {
  private EstimateField() {
  }

  public static MergeValue createValue(DBReader reader, EditModel model) {
    return FieldMergeValue.of(reader, model, IssueFields.ESTIMATE);
  }
}
