package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Attributes of a connection's own item.
 */
public class ConnectionAttributes {
  /**
   * The user item of the connection's login.
   */
  public static final DBAttribute<Long> USER = DBAttribute.create("connection.user", Long.class);
}
