/*
 * Replaces an issue's stored worklogs with the list the server returns for the issue key.
 * syncWorklogs records the server's worklog access mask on the issue, clears the issue's worklog
 * child list and refills it. Each new record comes from buildWorklog, which parses the id,
 * resolves the visibility and author values and copies the remaining fields. The public constants
 * hand out single shared instances of the worklog transform, upload method and access check.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class WorklogSync {
  public static final IssueDataTransform DETAILS_TRANSFORM = new WorklogTransform();
  public static final UploadMethod UPLOAD_METHOD = new WorklogPredicate();
  public static final WorklogAccessCheck ACCESS_CHECK = new WorklogAccessRule();

  static void syncWorklogs(SyncHelper syncHelper, ItemRef issue) {
    QueryOptions options = syncHelper.loadWorklogs((String) issue.getValue(ItemFields.KEY));
    List<WorklogKeys> items;
    // When the server returns no options, the access value is cleared and the list is left empty.
    if (options == null) {
      issue.setValue(ItemFields.WORKLOG_ACCESS, null);
      items = Collections15.emptyList();
    } else {
      int access = ItemFields.accessMask(options.getVisible(), options.getSortable(), options.getFilterable(),
        options.getEditable(), options.getRequired());
      // A zero mask is stored as null rather than 0.
      issue.setValue(ItemFields.WORKLOG_ACCESS, access != 0 ? access : null);
      items = options.getItems();
    }
    ItemList list = issue.getTransaction().getChildList(WorklogFields.DB_TYPE, WorklogFields.ISSUE, issue);
    // Clearing first means worklogs the server no longer returns drop out of the list.
    list.clear();
    for (WorklogKeys item : items) {
      ItemRef worklog = buildWorklog(issue, item);
      if (worklog == null)
        continue;
      list.add(worklog);
    }

  }

  private static ItemRef buildWorklog(ItemRef issue, WorklogKeys item) {
    String idText = item.get(WorklogKeys.worklogId);
    if (idText == null) {
      DebugLog.log("Null work log id");
      return null;
    }
    int id;
    try {
      // For example, "12345" becomes 12345, while "abc" is logged and the entry is skipped.
      id = Integer.parseInt(idText);
    } catch (NumberFormatException e) {
      DebugLog.log("Not integer work log id", idText);
      return null;
    }
    String roleId = item.get(WorklogKeys.worklogRoleLevelId);
    String groupName = item.get(WorklogKeys.worklogGroupLevel);
    Transaction txn = issue.getTransaction();
    ItemRef visibility = VisibilityResolver.resolveItem(txn, roleId, groupName);
    ItemRef worklog = txn.findOrCreate(WorklogFields.DB_TYPE, WorklogFields.ISSUE, issue, WorklogFields.ID, id);
    if (worklog == null)
      return null;
    worklog.setValue(WorklogFields.COMMENT, item.get(WorklogKeys.worklogComment));
    worklog.setValue(WorklogFields.AUTHOR, TextValues.resolve(txn, item.get(WorklogKeys.worklogAuthor)));
    worklog.setValue(WorklogFields.UPDATE_AUTHOR, TextValues.resolve(txn, item.get(WorklogKeys.worklogUpdateAuthor)));
    worklog.setValue(WorklogFields.STARTED, item.get(WorklogKeys.startDate));
    worklog.setValue(WorklogFields.CREATED, item.get(WorklogKeys.worklogCreated));
    worklog.setValue(WorklogFields.UPDATED, item.get(WorklogKeys.worklogUpdated));
    // Stored as whole seconds, the unit WorklogMatcher compares against.
    worklog.setValue(WorklogFields.TIME_SPENT, item.get(WorklogKeys.timeSpentSeconds).intValue());
    worklog.setValue(WorklogFields.VISIBILITY, visibility);
    return worklog;
  }
}
