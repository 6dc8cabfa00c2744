/*
 * Loads an issue's worklogs, then asks the server about worklog permissions and stores each answer
 * on the task. The permission calls need an existing worklog id, so the first worklog by the
 * current user and the first by anyone else serve as samples. A failed permission call is logged
 * and stored as null, which leaves that answer unknown. Only a null worklog array stops the whole
 * load.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class SoapGetWorklogPermissions extends SoapCallTemplate {
  private final LoadWorklogsTask task;

  public SoapGetWorklogPermissions(AuthContext context, LoadWorklogsTask task) {
    super(context, task.getStore());
    this.task = task;
  }

  @Override
  protected void executeRequest() {
    // The issue's worklogs are loaded first, because the permission checks below need a worklog id.
    loadWorklogs();

    String key = this.task.getIssueKey();
    Boolean canView = null;
    try {
      canView = (Boolean) callSoapRequired("hasPermissionToCreateWorklog", Boolean.class, new Object[] {key});
    } catch (AuthException e) {
      // ignore
      Log.warn(key, e);
    }
    this.task.setCanView(canView);

    List worklogs = this.task.getWorklogs();
    if (worklogs == null)
      return;

    String userName = getUserName();
    WorklogKeys own = findWorklog(userName, worklogs, true);
    WorklogKeys foreign = findWorklog(userName, worklogs, false);

    // If there is no worklog of one kind, its setters are never called, so those task values keep
    // whatever they held before.
    if (own != null) {
      this.task.setCanEdit(checkPermission("hasPermissionToUpdateWorklog", own));
      this.task.setCanAdd(checkPermission("hasPermissionToDeleteWorklog", own));
    }
    if (foreign != null) {
      this.task.setCanDelete(checkPermission("hasPermissionToUpdateWorklog", foreign));
      this.task.setCanAdmin(checkPermission("hasPermissionToDeleteWorklog", foreign));
    }
  }

  private void loadWorklogs() {
    String key = task.getIssueKey();
    WorklogKeys[] worklogs = (WorklogKeys[]) callSoapRequired("getWorklogs", WorklogKeys[].class, new Object[] {key});
    if (worklogs == null)
      throw new ClientException("getWorklogs() returned null for key " + key);
    task.setWorklogs(Collections15.arrayList(worklogs));
  }

  private Boolean checkPermission(String method, WorklogKeys worklog) {
    String id = worklog.get(WorklogKeys.worklogId);
    if (id == null)
      return null;
    try {
      return (Boolean) callSoapRequired(method, Boolean.class, new Object[] {id});
    } catch (AuthException e) {
      // ignore
      Log.warn(method + ":" + id, e);
    }
    return null;
  }

  private static WorklogKeys findWorklog(String userName, List worklogs, boolean own) {
    for (int i = 0; i < worklogs.size(); i++) {
      WorklogKeys worklog = (WorklogKeys) worklogs.get(i);
      if (worklog.get(WorklogKeys.worklogId) == null)
        continue;
      // The equality result is compared with the flag, so own=true finds the first worklog by
      // userName and own=false finds the first by anyone else.
      if (Util.equals(userName, worklog.get(WorklogKeys.worklogAuthor)) == own)
        return worklog;
    }
    return null;
  }

  @Override
  protected void prepareRequest() {
    // Clears any worklog list from an earlier run before this request fills it again.
    task.setWorklogs((List) null);
  }

  @Override
  public String toString() {
    return "soap(" + task + ")";
  }
}
