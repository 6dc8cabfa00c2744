package jira.client;

/**
 * The visibility of work logs: the items a server visibility level is stored as, and the level a
 * stored visibility item stands for.
 */
class VisibilityResolver {
  private VisibilityResolver() {
  }

  /**
   * The project role item when a role id is given, else the group item of the name; created when
   * missing, null for no visibility.
   */
  static ItemRef resolveItem(Transaction txn, String roleId, String groupName) {
    // A role id takes precedence when both a role id and a group name are given.
    if (roleId != null) {
      Integer id;
      try {
        // Role ids arrive as text. A non-numeric id is logged and gives no visibility instead of
        // failing.
        id = Integer.valueOf(roleId);
      } catch (NumberFormatException e) {
        DebugLog.log("Not integer role id", roleId);
        return null;
      }
      // The role item is created when none with this id exists yet.
      return txn.findOrCreate(ProjectRoleSchema.projectRoleType, SecurityTypes.ID, id);
    }
    if (groupName != null)
      return txn.findOrCreate(GroupFields.GROUP_TYPE, VisibilityTypes.ID, groupName);
    return null;
  }

  /**
   * The visibility level of a stored visibility item: a role level with the role's id and name, or
   * a group level with the group's name; null for no item.
   *
   * @param logUnknown whether an item of another type is logged
   */
  static VisibilityLevel resolveLevel(Object raw, boolean logUnknown) {
    // Anything that is not an ItemRef, null included, means no visibility.
    if (!(raw instanceof ItemRef))
      return null;
    ItemRef item = (ItemRef) raw;
    String typeId = item.getType().getTypeId();
    // One settings group serves both kinds. Only the keys the item actually holds are filled.
    IssueKeyGroup settings = new IssueKeyGroup();
    if (SecurityTypes.KIND.equals(typeId)) {
      Object id = item.getValue(SecurityTypes.ID);
      String name = item.getValue(SecurityTypes.NAME);
      if (id != null)
        settings.put(IssueKeyGroup.idKey, String.valueOf(id));
      if (name != null)
        settings.put(IssueKeyGroup.nameKey, name);
      // A role level is returned even when neither its id nor its name is stored.
      return new VisibilityLevel(true, settings);
    }
    if (VisibilityTypes.KIND.equals(typeId)) {
      String name = item.getValue(VisibilityTypes.ID);
      // A group item without its name gives no level.
      if (name == null)
        return null;
      settings.put(IssueKeyGroup.nameKey, name);
      return new VisibilityLevel(false, settings);
    }
    // Items of other types give null, and are logged only when asked.
    if (logUnknown)
      DebugLog.log("Unknown visibility", typeId, item.getItem());
    return null;
  }
}
