package jira.client;

/**
 * Keys of the security level rows that the metadata loaders read.
 */
class WorkflowColumns {
  /**
   * Security level rows are read with the project context keys.
   */
  static final ConfigKey ID = ProjectContextKeys.idKey;
  static final ConfigKey NAME = ProjectContextKeys.nameKey;
  static final ConfigKey DESCRIPTION = ProjectContextKeys.descriptionKey;
}
