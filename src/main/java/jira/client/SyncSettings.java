package jira.client;

import java.util.Set;

/**
 * What a connection's sync covers: the projects the user asked for (null means all) and whether
 * sync runs at all.
 */
public class SyncSettings {
  private final Set<String> requestedProjects;
  private final boolean enabled;

  public SyncSettings(Set<String> requestedProjects, boolean enabled) {
    // The set is kept as given, not copied, and null means all projects.
    this.requestedProjects = requestedProjects;
    this.enabled = enabled;
  }

  /**
   * The keys of the projects to load; null for all.
   */
  public Set<String> getRequestedFields() {
    return requestedProjects;
  }

  public boolean isEnabled() {
    return enabled;
  }
}
