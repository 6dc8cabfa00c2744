package jira.client;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * One section of server metadata: its type, the owner it belongs to (a project key for components
 * and versions, else null) and its records.
 */
public class ServerInfo {
  private final ServerInfoType type;
  private final String name;
  private List<ConfigBase> properties = Collections15.arrayList();
  private boolean finished;

  public ServerInfo(ServerInfoType type) {
    this(type, (String) null);
  }

  public ServerInfo(ServerInfoType type, String name) {
    this.type = type;
    this.name = name;
  }

  /**
   * A section holding a copy of the given records.
   */
  public ServerInfo(ServerInfoType type, List records) {
    this(type, (String) null);
    properties.addAll(records);
  }

  public ServerInfoType getType() {
    return type;
  }

  public String getName() {
    return name;
  }

  public void add(ConfigBase record) {
    properties.add(record);
  }

  /**
   * No records can be added after this.
   */
  public void finish() {
    properties = Collections.unmodifiableList(properties);
    finished = true;
  }

  public boolean isEmpty() {
    return properties.isEmpty();
  }

  public List<ConfigBase> getProperties() {
    return properties;
  }

  /**
   * The single record of a section such as the server info; an empty one is added when there is
   * none, or only returned when the section is finished.
   */
  public ConfigBase getKeys() {
    if (properties.isEmpty() && finished)
      return new ConfigBase();
    if (properties.isEmpty())
      properties.add(new ConfigBase());
    return properties.get(0);
  }

  /**
   * Makes the given record the only one of this section.
   */
  public void setKeys(ConfigBase keys) {
    properties.clear();
    properties.add(keys);
  }

  public String toString() {
    return type + (name == null ? "" : "(" + name + ")") + properties;
  }

  /** On the connection item: the server's locale. */
  public static final com.almworks.items.api.DBAttribute<java.util.Locale> LOCALE =
    com.almworks.items.api.DBAttribute.create("connection.locale", java.util.Locale.class);
  /** On the connection item: the server's version. */
  public static final com.almworks.items.api.DBAttribute<JiraVersion> VERSION =
    com.almworks.items.api.DBAttribute.create("connection.version", JiraVersion.class);

  private java.util.Locale locale;
  private JiraVersion version;

  /**
   * The server info stored on the item's connection item (or on the item itself when it is one).
   */
  public static ServerInfo of(ItemSnapshot item) {
    ServerInfo info = new ServerInfo(ServerInfoType.SERVER_INFO);
    ItemSnapshot connection = item == null ? null : item.readReference(com.almworks.items.util.SyncAttributes.CONNECTION);
    if (connection == null)
      connection = item;
    if (connection != null) {
      info.locale = connection.getValue(LOCALE);
      info.version = connection.getValue(VERSION);
    }
    return info;
  }

  /**
   * The server's locale, or null when unknown.
   */
  public java.util.Locale getLocale() {
    return locale;
  }

  public java.util.Locale getLocaleOr(java.util.Locale defaultLocale) {
    return locale == null ? defaultLocale : locale;
  }

  /**
   * The server's version, or null when unknown.
   */
  public JiraVersion getVersion() {
    return version;
  }

  /**
   * The connection's server information as an actor of its container.
   */
  public static final org.almworks.util.TypedKey<ServerInfo> ROLE = org.almworks.util.TypedKey.create("serverInfo", ServerInfo.class);
  private boolean authCheckRequired;

  /**
   * What the server requires of a connection; kept in this object.
   */
  public ServerInfo getCapabilities() {
    return this;
  }

  public boolean isAuthCheckRequired() {
    return authCheckRequired;
  }

  public void setAuthCheckRequired(boolean authCheckRequired) {
    this.authCheckRequired = authCheckRequired;
  }
}
