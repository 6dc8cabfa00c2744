/*
 * Stores security roles from loaded rows. Project roles become ProjectRole items keyed by a parsed
 * integer ID, with a name and description. Other roles become Group items keyed by their string
 * ID, with a name. Afterwards, the connection item records whether every stored role was a project
 * role.
 */
package jira.client;

import java.util.List;

class SecurityRoleLoader implements EntityLoader {
  @Override
  public void load(Transaction tr, String connectionID, List<ConfigBase> securityRoles) {
    // Turns false only when a non-project role is actually stored. Skipped rows do not count, so
    // an empty list also leaves it true.
    boolean hasUsersOnly = true;
    for (ConfigBase role : securityRoles) {
      Boolean projectRole = (Boolean) role.get(SecurityRoleColumns.isProjectRole);
      if (projectRole == null) {
        DebugLog.error(new Object[] {"Missing isProjectRole", role});
        continue;
      }
      Item entity;
      if (projectRole)
        entity = loadUserEntity(tr, role);
      else
        entity = loadGroupEntity(tr, role);
      if (entity == null) {
        DebugLog.error(new Object[] {"Failed to load security entity", role});
        continue;
      }
      if (!projectRole)
        hasUsersOnly = false;
    }
    ConnectionContext.getConnectionItem(tr).setValue(ProjectRole.ONLY_PROJECT_ROLES, hasUsersOnly);
  }

  private Item loadGroupEntity(Transaction tr, ConfigBase role) {
    String name = (String) role.getValue(SecurityRoleColumns.ID);
    if (name == null)
      return null;
    Item entity = tr.getOrCreate(Group.DB_TYPE, Group.ID, name);
    if (entity == null)
      return null;
    entity.updateValue(Group.NAME, role.getValue(SecurityRoleColumns.NAME));
    return entity;
  }

  private Item loadUserEntity(Transaction tr, ConfigBase role) {
    // A missing or unparsable ID returns null, which the caller logs as a failed entity.
    Integer id = IdUtil.parseId((String) role.getValue(SecurityRoleColumns.ID));
    if (id == null)
      return null;
    Item user = tr.getOrCreate(ProjectRole.DB_TYPE, ProjectRole.ID, id);
    if (user == null)
      return null;
    user.updateValue(ProjectRole.NAME, role.getValue(SecurityRoleColumns.NAME));
    user.updateValue(ProjectRole.DESCRIPTION, role.getValue(SecurityRoleColumns.DESCRIPTION));
    return user;
  }
}
