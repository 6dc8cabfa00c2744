/*
 * Gathers the config keys that project rows are read under, mostly reusing keys from
 * CommonFieldKeys and ProjectKeys.
 */
package jira.client;

/**
 * Keys of the project rows that the metadata loaders read.
 */
class ProjectColumns {
  static final ConfigKey ID = CommonFieldKeys.idKey;
  static final ConfigKey KEY = ProjectKeys.projectKey;
  static final ConfigKey NAME = ProjectKeys.projectName;
  /**
   * DESCRIPTION and CATEGORY are created here from string keys instead of being taken from
   * ProjectKeys.
   */
  static final ConfigKey DESCRIPTION = ConfigKey.stringKey("PROJECT.DESCRIPTION");
  static final ConfigKey URL = ProjectKeys.projectUrl;
  static final ConfigKey CATEGORY = ConfigKey.stringKey("PROJECT.CATEGORY");
  /**
   * The lead is read under two keys, leadUser and leadUserName.
   */
  static final ConfigKey LEAD_KEY = ProjectKeys.leadUser;
  static final ConfigKey LEAD_NAME = ProjectKeys.leadUserName;
}
