package jira.client;

/**
 * Keys of the the project scope of security level rows that the metadata loaders read.
 */
class WorkflowScopeColumns {
  /**
   * The same key that project context rows use for their project scope.
   */
  static final ConfigKey onlyInProjects = ProjectContextKeys.onlyInProjects;
}
