/*
 * Carries one issue key into a LOAD_WORKLOGS_WITH_PERMISSIONS task and holds the worklogs and five
 * permission flags that a loader sets. Each flag is a Boolean and stays null until it is set,
 * which is different from false.
 */
package jira.client;

import java.util.List;

public class LoadWorklogsTask extends IssueTask {
  private Boolean canView;
  private Boolean canEdit;
  private Boolean canDelete;
  private Boolean canAdd;
  private Boolean canAdmin;
  private final String issueKey;
  private List worklogs;

  public LoadWorklogsTask(IssueContext context, String issueKey, ProgressListener progress,
    ComponentContext componentContext)
  {
    super(TaskKind.LOAD_WORKLOGS_WITH_PERMISSIONS, context, progress, componentContext);
    this.issueKey = issueKey;
  }

  @Override
  public String toString() {
    // IssueTask's failure log lines print the task through this text.
    return "loadWorklogsWithPermissions(" + getIssueKey() + ")";
  }

  public Boolean getCanView() {
    return canView;
  }

  public void setCanView(Boolean canView) {
    this.canView = canView;
  }

  public Boolean getCanEdit() {
    return canEdit;
  }

  public void setCanEdit(Boolean canEdit) {
    this.canEdit = canEdit;
  }

  public Boolean getCanDelete() {
    return canDelete;
  }

  public void setCanDelete(Boolean canDelete) {
    this.canDelete = canDelete;
  }

  public Boolean getCanAdd() {
    return canAdd;
  }

  public void setCanAdd(Boolean canAdd) {
    this.canAdd = canAdd;
  }

  public Boolean getCanAdmin() {
    return canAdmin;
  }

  public void setCanAdmin(Boolean canAdmin) {
    this.canAdmin = canAdmin;
  }

  public String getIssueKey() {
    return issueKey;
  }

  public List getWorklogs() {
    return worklogs;
  }

  public void setWorklogs(List worklogs) {
    this.worklogs = worklogs;
  }

}
