package jira.client;

/**
 * Keys of the status rows that the metadata loaders read.
 */
class IdentityColumns {
  /**
   * These are the same key objects as in ProjectContextKeys, so reads through either name hit the
   * same value.
   */
  static final ConfigKey ID = ProjectContextKeys.idKey;
  static final ConfigKey NAME = ProjectContextKeys.nameKey;
  static final ConfigKey DESCRIPTION = ProjectContextKeys.descriptionKey;
  static final ConfigKey ICON_URL = ProjectContextKeys.iconUrl;
  static final ConfigKey ORDER = ProjectContextKeys.implicitOrder;
  static final ConfigKey PROJECTS = ProjectContextKeys.onlyInProjects;
}
