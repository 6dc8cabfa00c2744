package jira.client;

import com.almworks.items.util.SyncAttributes;

/**
 * The connection of an item being edited.
 */
class EditConnection {
  private EditConnection() {
  }

  /**
   * The connection item, or 0 when the editor has none.
   */
  static long getConnectionItem(EditModelState attrs) {
    // A missing value reads as 0, which callers take as "no connection" rather than as an item id.
    Long connection = attrs.getValue(SyncAttributes.CONNECTION);
    return connection == null ? 0 : connection;
  }

  /**
   * Keeps the connection's item in the editor's model, where getConnectionItem reads it.
   */
  static void store(EditModelState attrs, Connection connection) {
    // This overwrites any connection item already stored in the editor's model.
    attrs.setValue(SyncAttributes.CONNECTION, connection.getConnectionItem());
  }
}
