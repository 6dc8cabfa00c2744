/*
 * Static helpers for storing downloaded issues into a session and finishing a sync. storeIssue and
 * storeNewIssue write or delete an issue record and link its fields, setting the download stage on
 * the stored item. After the session commits, finishSync applies each item's download stage to its
 * entity. It then runs field sync and the post-sync update for the writer's item group.
 */
package jira.client;

import com.almworks.items.util.SyncAttributes;

import java.util.List;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Container of issue-sync helpers
 */
public class IssueSyncHelper {
  public static IssueSession openSession(IssueWriter writer, ItemSource source) {
    ItemGroup group = ContextHelper.getItemGroup(writer);
    return writer.createSession(source, JiraDbAccess.jiraNamespace, group);
  }
  
  public static void applyDownloadStages(ItemSource source, IssueSession session) {
    List<IssueItem> all = session.getItems(IssueAttributes.ISSUE);
    for (IssueItem item : all) {
      DownloadStage what = (DownloadStage) item.getValue(DownloadStage.KEY);
      // Items without a download stage or without a positive id are logged and skipped, so the
      // remaining items still get their stage.
      if (what == null) {
        DebugLog.warn("Missing download stage", item, item.getValue(IssueAttributes.KEY), item.getValue(IssueAttributes.ID));
        continue;
      }
      long id = session.getItemId(item);
      if (id <= 0) {
        DebugLog.warn("Unresolved issue", item);
        continue;
      }
      ItemEntity op = source.getEntity(id);
      Integer stage = (Integer)op.getValue(SyncAttributes.ITEM_DOWNLOAD_STAGE);
      // The stage held by the session item is applied to the entity together with the entity's
      // current stage value.
      what.apply(op, stage);
    }
  }

  /**
   * Returns null for a deleted issue, and then no fields are linked; a ClientException from
   * addIssueRecord propagates to the caller.
   */
  public static IssueItem storeIssue(IssueWriter writer, IssueData issue, CustomFieldSync fieldSyncSink)
  {
    IssueItem issueItem = addIssueRecord(writer, issue);
    if (issueItem == null)
      return null;

    fieldSyncSink.linkFields(issue, issueItem);

    return issueItem;
  }

  private static IssueItem addIssueRecord(IssueWriter writer, IssueData issue) {
    String key = (String) issue.getValue(IssueField.key);
    // A deleted issue is removed by key and yields null; without a key nothing is deleted and only
    // a warning is logged.
    if (Boolean.TRUE.equals(issue.getValue(IssueField.deleted))) {
      if (key != null) {
        writer.findItem(IssueAttributes.ISSUE, IssueAttributes.KEY, key).delete();
      } else {
        DebugLog.warn("Missing key for deleted issue", issue);
      }
      return null;
    } else {
      String summary = (String) issue.getValue((TypedKey) IssueField.summary);
      Integer issueId = (Integer) issue.getValue(IssueField.keyId);
      // The numeric id is the lookup value for addItem, so an issue without one cannot be stored
      // and the sync fails with a ClientException.
      if (issueId == null) {
        throw new ClientException("Missing issue id", "Server does not provide ID for the issue (" + describeIssue(key, summary) + ")");
      }
      IssueItem item = writer.addItem(IssueAttributes.ISSUE, IssueAttributes.ID, issueId);
      if (item == null) {
        DebugLog.warn("Failed to add issue", issueId, key, summary);
        throw new ClientException("Failed to store issue in local database (" + describeIssue(key, summary) + ")");
      }
      // Marked STORED here; storeNewIssue later replaces this with NEW.
      item.setValue(DownloadStage.KEY, DownloadStage.STORED);
      return item;
    }
  }

  private static String describeIssue(String key, String summary) {
    // Either part may be null; Util.NN substitutes a non-null value so the message can still be
    // built.
    return Util.NN(key) + " " + Util.NN(summary);
  }


  // return true if ingestion was ok, false otherwise
  public static boolean storeNewIssue(SyncHelper request, IssueData issueData, IssueWriter writer, CustomFieldSync fieldSyncSink) {
    IssueItem issue = storeIssue(writer, issueData, fieldSyncSink);
    if (issue == null) return false;
    // Editable fields are loaded before the stage is set to NEW, which replaces the STORED stage
    // set in addIssueRecord.
    fieldSyncSink.loadEditableFields(request, issue);
    issue.setValue(DownloadStage.KEY, DownloadStage.NEW);
    return true;
  }

  public static void finishSync(ItemSource source, IssueSession session, IssueWriter writer, CustomFieldSync fieldSyncSink) {
    // Order matters: download stages are applied first, then fields are synced, then the post-sync
    // update runs, all for the writer's item group.
    applyDownloadStages(source, session);
    ItemGroup namespace = ContextHelper.getItemGroup(writer);
    fieldSyncSink.syncFields(source, namespace);
    PostSyncUpdater.update(source, namespace);
  }
}
