// Stand-in for the host application's merge values of an issue's custom fields, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

import java.util.Collection;
import java.util.Iterator;

public class CustomFieldMergeValues {
  private CustomFieldMergeValues() {
  }

  /**
   * Adds a value for each custom field the model's editor shows (CustomFieldsEditor's columns).
   */
  public static void addAll(DBReader reader, EditModel model, Collection values) {
    for (Iterator it = new CustomFieldsEditor().getColumns(model).iterator(); it.hasNext();)
      values.add(FieldMergeValue.of(reader, model, it.next()));
  }
}
