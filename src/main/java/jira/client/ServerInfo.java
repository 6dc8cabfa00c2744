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
  }

  public boolean isEmpty() {
    return properties.isEmpty();
  }

  public List<ConfigBase> getProperties() {
    return properties;
  }

  /**
   * The single record of a section such as the server info; an empty one is added when there is none.
   */
  public ConfigBase getKeys() {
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
}
