package jira.client;

import org.almworks.util.TypedKey;

/**
 * What the connector's parts need from the provider that holds them: its container's actors, its
 * data context and the client id sent to servers.
 */
public interface JiraContainer {
  Role<JiraContainer> ROLE = Role.create("jiraContainer", JiraContainer.class);

  Object getComponent(TypedKey key);

  DataContext getContext();

  /**
   * The client id that identifies this application to a JIRA server: the system setting
   * jira.client.id, or "Issue Tracker".
   */
  static String getClientId() {
    String id = Settings.getString("jira.client.id");
    // A missing, empty or whitespace-only setting falls back to "Issue Tracker". A set value is
    // used trimmed, e.g. " X " becomes "X".
    return id == null || id.trim().length() == 0 ? "Issue Tracker" : id.trim();
  }
}
