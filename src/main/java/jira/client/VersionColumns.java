package jira.client;

/**
 * Keys of the version rows that the metadata loaders read.
 */
class VersionColumns {
  static final ConfigKey ID = VersionKeys.idKey;
  static final ConfigKey NAME = VersionKeys.nameKey;
  /**
   * The description uses the common field key, not a version key.
   */
  static final ConfigKey DESCRIPTION = CommonFieldKeys.descriptionKey;
  static final ConfigKey RELEASED = VersionKeys.released;
  static final ConfigKey SEQUENCE = VersionKeys.sequence;
}
