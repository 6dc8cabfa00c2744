// Stand-in for the host application's merge values of an issue's custom fields, written from its callers.
package jira.client;

import com.almworks.items.api.DBReader;

import java.util.Collection;

public class CustomFieldMergeValues {
  private CustomFieldMergeValues() {
  }

  /**
   * Adds the values of the fields to the collection; the stand-in has no such fields to add.
   */
  public static void addAll(DBReader reader, EditModel model, Collection values) {
  }
}
