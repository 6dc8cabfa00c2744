/*
 * Contract for turning a list of loaded config rows into database items inside a transaction, plus
 * the shared loader instances. Most instances pair an item type with its ID attribute and ID
 * column. The version and scope loaders also take a project attribute, because they build children
 * of one project. The remaining instances take no arguments or come from Loaders.
 */
package jira.client;

import java.util.List;

public interface EntityLoader {
  /**
   * connectionID is passed through unchanged. ProjectChildLoader uses it as the project key.
   */
  void load(Transaction tr, String connectionID, List<ConfigBase> rows);

  EntityLoader projectLoader =
    new ProjectLoader(Project.DB_TYPE,
      Project.ID,
      ProjectColumns.ID);

  EntityLoader issueTypeLoader =
    new IssueTypeLoader(IssueType.DB_TYPE,
      IssueType.ID,
      IssueTypeColumns.ID);

  EntityLoader priorityLoader =
    new StatusLoader(Status.DB_TYPE,
      Status.ID,
      StatusColumns.ID);

  EntityLoader resolutionLoader =
    new MilestoneLoader(
      Milestone.DB_TYPE,
      Milestone.ID,
      MilestoneColumns.ID);

  EntityLoader statusLoader =
    new IdentityLoader(
      Identity.DB_TYPE,
      Identity.ID,
      IdentityColumns.ID);

  EntityLoader versionLoader =
    new VersionLoader(
      Version.DB_TYPE,
      Version.PROJECT,
      Version.ID,
      VersionColumns.ID);

  EntityLoader componentLoader =
    new ScopeLoader(
      Scope.DB_TYPE,
      Scope.PROJECT,
      Scope.ID,
      ScopeColumns.ID);

  EntityLoader securityLevelLoader =
    new WorkflowLoader(
      Workflow.DB_TYPE,
      Workflow.ID,
      WorkflowColumns.ID);

  EntityLoader securityRoleLoader = new SecurityRoleLoader();

  EntityLoader fieldLoader = Loaders.FIELDS;

  EntityLoader filterLoader = Loaders.FILTERS;

  EntityLoader dateFormatLoader = new ServerInfoLoader();

  EntityLoader labelLoader = new CustomFieldValueApplier();
}
