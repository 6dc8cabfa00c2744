// Stand-in for the host application's services of an edit model (connection, service objects kept in the model), written from its callers.
package jira.client;

import org.almworks.util.TypedKey;

public class ModelServices {
  public static final TypedKey CONNECTION_KEY = TypedKey.create("modelServices/connection");

  private ModelServices() {
  }

  /**
   * The connection the model edits items of, or null.
   */
  public static ConnectionContext getConnection(EditModel model) {
    return (ConnectionContext) model.getValue(CONNECTION_KEY);
  }

  /**
   * The service kept in the model under its class, or null.
   */
  public static Object getService(Class serviceClass, EditModel model) {
    return model.getValue(serviceClass);
  }
}
