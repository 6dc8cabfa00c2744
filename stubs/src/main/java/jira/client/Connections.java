// Stand-in for the host application's helpers that find the connection of an edited item or model, written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class Connections {
  /** Under this key a model keeps the holder of its connection's items. */
  public static final TypedKey CONNECTION_KEY = TypedKey.create("connections/holder");

  private Connections() {
  }

  /**
   * The connection item of the model, or 0.
   */
  public static long getConnectionId(ValueHolder holder) {
    return EditConnection.getConnectionItem(holder);
  }

  /**
   * Prepares the model's connection; the stand-in keeps whatever holder was stored.
   */
  public static void initialize(DBReader reader, ValueHolder holder) {
  }

  /**
   * The connection of the loaded item.
   */
  public static Connection of(LoadedItem item) {
    return item.getConnection();
  }
}
