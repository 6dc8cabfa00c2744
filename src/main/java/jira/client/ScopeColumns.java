package jira.client;

/**
 * Keys of the component rows that the metadata loaders read.
 */
class ScopeColumns {
  /**
   * The shared id and name keys used by other entity rows.
   */
  static final ConfigKey ID = CommonFieldKeys.idKey;
  static final ConfigKey NAME = CommonFieldKeys.nameKey;
}
