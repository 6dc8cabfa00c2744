// Stand-in for the host application's registry of which editor field edits an attribute of which item, written from its callers.
package jira.client;

import com.almworks.items.api.DBAttribute;

public class AttributeConflicts {
  private AttributeConflicts() {
  }

  /**
   * Records the field under every edited item of the model.
   */
  public static void collect(EditModel model, LongObjectMap fields, DBAttribute attribute, AttributeFieldEditor field) {
    for (int i = 0; i < model.getItems().size(); i++)
      fields.put(model.getItems().get(i), field);
  }
}
