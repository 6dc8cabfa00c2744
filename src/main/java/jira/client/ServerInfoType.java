package jira.client;

/**
 * Kinds of server metadata sections, each loaded and stored as one ServerInfo.
 */
public enum ServerInfoType {
  /**
   * ServerInfo.of always builds a section of this type.
   */
  SERVER_INFO,
  SERVER_TITLE,
  SERVER_CONFIGURATION,
  PROJECTS,
  ISSUE_TYPES,
  PRIORITIES,
  RESOLUTIONS,
  STATUSES,
  CUSTOM_FIELDS,
  COMPONENTS,
  VERSIONS,
  SECURITY_LEVELS,
  GROUPS_AND_PROJECT_ROLES,
  SAVED_FILTERS,
  LABELS
}
