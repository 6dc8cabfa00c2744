/*
 * Sets the issue's project reference from the fetched data, or logs a report and leaves the
 * reference unchanged when no project is found.
 */
package jira.client;

class ProjectRule implements IssueDataTransform {
  public void transform(IssueData data, ItemRef target) {
    ItemType project = ProjectFields.getProject(data);
    if (project != null)
      target.setValue(IssueKeys.PROJECT, project);
    else
      DebugLog.report("Missing issue project", data);
  }

  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
