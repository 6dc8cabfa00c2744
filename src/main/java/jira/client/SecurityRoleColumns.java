package jira.client;

/**
 * Keys of the group and project role rows that the metadata loaders read.
 */
class SecurityRoleColumns {
  static final ConfigKey ID = CommonFieldKeys.idKey;
  static final ConfigKey NAME = CommonFieldKeys.nameKey;
  static final ConfigKey DESCRIPTION = CommonFieldKeys.descriptionKey;
  /**
   * Tells project role rows apart from group rows.
   */
  static final ConfigKey isProjectRole = RoleKeys.isProjectRole;
}
