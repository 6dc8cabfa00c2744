/*
 * Holds the local worklog's start date, duration, comment and visibility so they can be sent to
 * the server and compared with server worklogs. fromRecord builds an instance, or returns null
 * when the start date is missing or the time spent is missing or not positive. createWorklog and
 * updateWorklog pass the stored values straight to SyncHelper. findMatch walks a server list and
 * returns the first entry whose id is not yet claimed in WorklogResolver.USED_IDS and whose fields
 * equal the stored ones, so one server worklog is not bound twice.
 */
package jira.client;

import java.util.Date;
import java.util.List;

import org.almworks.util.Util;

class WorklogMatcher {
  private final Date startDate;
  private final long durationMillis;
  private final String comment;
  private final VisibilityLevel visibility;

  private WorklogMatcher(Date startDate, long durationMillis, String comment, VisibilityLevel visibility) {
    this.startDate = startDate;
    this.durationMillis = durationMillis;
    this.comment = comment;
    this.visibility = visibility;
  }

  public void updateWorklog(SyncHelper helper, int worklogId, Long previousSyncStamp, boolean fieldUpdate,
    AuthException authException) {
    helper.updateWorklog(worklogId, startDate, durationMillis, previousSyncStamp, fieldUpdate, comment, visibility, authException);
  }

  public Integer createWorklog(SyncHelper helper, String issueKey, Long previousSyncStamp, boolean fieldUpdate,
    AuthException authException)
  {
    return helper.createWorklog(issueKey, startDate, durationMillis, previousSyncStamp, fieldUpdate, comment, visibility, authException);
  }

  public static WorklogMatcher fromRecord(ItemSnapshot worklogRecord) {
    Date startDate = worklogRecord.getValue(WorklogFields.STARTED);
    Integer timeSpentSec = worklogRecord.getValue(WorklogFields.TIME_SPENT);
    if (startDate == null || timeSpentSec == null || timeSpentSec <= 0)
      return null;
    String comment = worklogRecord.getValue(WorklogFields.COMMENT);
    VisibilityLevel visibility = VisibilityResolver.resolveLevel(worklogRecord.getRaw(WorklogFields.VISIBILITY), true);
    // Converts seconds to milliseconds, e.g. 90 seconds gives 90000.
    long lengthMillis = timeSpentSec * 1000;
    return new WorklogMatcher(startDate, lengthMillis, comment, visibility);
  }

  public ItemRef findMatch(IssueEnvironment env, List<ItemRef> worklogsFromServer) {
    for (ItemRef workServer : worklogsFromServer) {
      Integer id = workServer.getValue(WorklogFields.ID);
      if (id != null && WorklogResolver.USED_IDS.isUsed(env, id))
        continue;
      if (!matches(workServer))
        continue;
      return workServer;
    }
    return null;
  }

  public boolean matches(ItemRef worklogFromServer) {
    // Duration is compared in seconds again, so 90000 ms must equal a server TIME_SPENT of 90; the
    // comment and start date must also be equal.
    boolean matches =
      Util.equals(worklogFromServer.getValue(WorklogFields.TIME_SPENT), (int) (durationMillis / 1000))
      && Util.equals(worklogFromServer.getValue(WorklogFields.COMMENT), comment)
      && Util.equals(worklogFromServer.getValue(WorklogFields.STARTED), startDate);
    if (!matches)
      return false;
    ItemRef visi = worklogFromServer.getReference(WorklogFields.VISIBILITY);
    // A visibility present on only one side is a mismatch, while none on either side counts as a
    // match.
    if (visi == null) {
      return visibility == null;
    } else if (visibility == null) {
      return false;
    }
    ItemType type = visi.getType();
    if (SecurityTypes.KIND.equals(type.getTypeId())) {
      Integer groupId = (Integer) type.getValue(SecurityTypes.ID);
      String groupName = (String) type.getValue(SecurityTypes.NAME);
      String visibilityKey = visibility.settings.get(IssueKeyGroup.idKey);
      Integer visibilityId;
      try {
        // A non-numeric id key yields null, which leaves the decision to the group names; e.g. a
        // group id of 10 matches an id key of "10".
        visibilityId = visibilityKey != null ? Integer.parseInt(visibilityKey) : null;
      } catch (NumberFormatException e) {
        visibilityId = null;
      }
      String visibilityName = visibility.settings.get(IssueKeyGroup.nameKey);
      if (groupId != null && visibilityId != null) {
        return groupId.equals(visibilityId);
      } else if (groupName != null && visibilityName != null) {
        return groupName.equals(visibilityName);
      } else {
        return true;
      }
    } else if (VisibilityTypes.KIND.equals(type.getTypeId())) {
      String id = (String) type.getValue(VisibilityTypes.ID);
      // Falls back to the item's own id when the type carries none.
      if (id == null)
        id = visi.getValue(VisibilityTypes.ITEM_ID);
      if (id == null) {
        DebugLog.log("Missing id", ItemDescriber.describe(visi));
        return true;
      }
      String visibilityId = visibility.settings.get(IssueKeyGroup.idKey);
      // The local side falls back from the id key to the name key, and a missing value on either
      // side is logged and treated as a match.
      if (visibilityId == null)
        visibilityId = visibility.settings.get(IssueKeyGroup.nameKey);
      if (visibilityId == null) {
        DebugLog.log("Missing visibility id", visibility);
        return true;
      }
      return id.equals(visibilityId);
    } else {
      // Unknown security kinds are logged and do not prevent a match.
      DebugLog.log("Wrong work log security", ItemDescriber.describe(visi));
      return true;
    }
  }
}
