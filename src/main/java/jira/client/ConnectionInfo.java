package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * What the local connection item knows of its server.
 */
public class ConnectionInfo {
  /** Attribute of the connection item: the server's time zone id. */
  public static final DBAttribute<String> TIME_ZONE = DBAttribute.create(ConnectionContext.TIME_ZONE.getId(), String.class);

  private final String timeZoneId;

  private ConnectionInfo(String timeZoneId) {
    this.timeZoneId = timeZoneId;
  }

  /**
   * @param connection the connection item; null gives an info without data
   */
  public static ConnectionInfo of(Item connection) {
    return new ConnectionInfo(connection == null ? null : (String) connection.getValue(TIME_ZONE));
  }

  public String getTimeZoneId() {
    return timeZoneId;
  }
}
