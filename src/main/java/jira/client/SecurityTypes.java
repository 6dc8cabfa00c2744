package jira.client;

/**
 * Project role items as work log visibility: their item type id, role id and name.
 */
class SecurityTypes {
  /**
   * Read once when the class loads, so the project role item type must already exist by then.
   */
  static final String KIND = JiraDbAccess.itemTypeOf(ProjectRoleSchema.projectRoleType).getId();
  @SuppressWarnings("unchecked")
  static final LinkAttribute<Integer> ID = ProjectRoleSchema.idAttribute;
  @SuppressWarnings("unchecked")
  static final LinkAttribute<String> NAME = ProjectRoleSchema.nameAttribute;

  private SecurityTypes() {
  }
}
