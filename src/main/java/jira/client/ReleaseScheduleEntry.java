/*
 * Pairs locally created issues that are still pending upload with the synced issues that match
 * them, so the event binds each synced issue to its local item. Each candidate records its
 * summary, description, creation time, parent server id, project key and type id. A synced issue
 * matches only when all of these agree. Candidates are loaded once per event, and each can be
 * bound to at most one issue.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEqualsIdentified;
import com.almworks.items.dp.DPNotNull;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class ReleaseScheduleEntry {
  private final long entryId;
  private final String name;
  private final String description;
  private final Date date;
  /**
   * Server id of the parent issue, or 0 for a top-level candidate.
   */
  private final int parentId;
  private final String level;
  private final int order;

  private ReleaseScheduleEntry(long entryId, String name, String description, Date date, int parentId,
    String level, int order)
  {
    this.entryId = entryId;
    this.name = name;
    this.description = description;
    this.date = date;
    this.parentId = parentId;
    this.level = level;
    this.order = order;
  }

  public static void applyScheduleEntries(ChangeEvent event) {
    ArrayList<ItemRef> scheduledIssues = event.getItems(IssueKeys.SYNCED);

    for (Iterator<ItemRef> it = scheduledIssues.iterator(); it.hasNext(); ) {
      ItemRef issue = it.next();
      SyncStatus result = issue.getValue(SyncStatus.KEY);
      DebugLog.check(result != null, issue);
      // Skipped issues are removed from the working list first, so they never claim a candidate.
      if (result == SyncStatus.SKIPPED) {
        // skip
        it.remove();
      }
    }
    if (scheduledIssues.isEmpty())
      return;

    List<ReleaseScheduleEntry> scheduleEntries = loadScheduleEntries(event.getReader());
    for (ItemRef syncingIssue : scheduledIssues) {
      int matchIndex = findMatchingEntry(scheduleEntries, syncingIssue);
      if (matchIndex < 0)
        continue;
      // A matched candidate is removed, so issues later in the list cannot bind to it again; when
      // two issues could match the same candidate, the earlier one wins.
      ReleaseScheduleEntry match = scheduleEntries.remove(matchIndex);
      event.bind(syncingIssue, match.getEntryId());
    }
  }

  private static int findMatchingEntry(List<ReleaseScheduleEntry> entries, ItemRef syncingIssue) {
    int matchIndex = -1;
    for (int i = 0; i < entries.size(); i++) {
      ReleaseScheduleEntry entry = entries.get(i);
      if (entry.matches(syncingIssue)) {
        // Two matching candidates make the issue ambiguous, so it is left unbound and both
        // candidates stay available to later issues.
        if (matchIndex >= 0) {
          DebugLog.warning("Several candidates. Issue ignored", entry, ItemDescriber.describe(syncingIssue));
          return -1;
        }
        matchIndex = i;
      }
    }
    return matchIndex;
  }

  private static List<ReleaseScheduleEntry> loadScheduleEntries(DBReader reader) {
    LongArray entries = reader.query(DPEqualsIdentified.create(DBAttribute.TYPE, IssueAttributes.ITEM_TYPE)
      .c(DPNotNull.create(UploadAttributes.PENDING))).copyItemsSorted();

    List<StoredItem> relatedEntities = ItemLoader.of(reader).load(entries);
    List<ReleaseScheduleEntry> scheduleEntries = Collections15.arrayList();
    for (StoredItem item : relatedEntities) {
      // Items that already carry a key or id are excluded, as are items without a creation time.
      if (item.getValue(IssueAttributes.KEY) != null || item.getValue(IssueAttributes.ID) != null)
        continue;
      Date day = IssueDates.getCreationTime(item);
      if (day == null)
        continue;

      ReleaseScheduleEntry entry = create(item, item.getValue(IssueAttributes.PARENT, 0L),
        item.getValue(IssueAttributes.SUMMARY, "").trim(), item.getValue(IssueAttributes.DESCRIPTION, "").trim(), day);
      if (entry != null)
        scheduleEntries.add(entry);
    }
    return scheduleEntries;
  }

  public long getEntryId() {
    return entryId;
  }

  public static ReleaseScheduleEntry create(StoredItem item, long parentEntryId, String name,
    String description, Date date)
  {
    int parentId;
    StoredItem levelItem;
    // A top-level candidate takes the project key from its own project. A candidate with a parent
    // needs the parent's server id, or it is dropped, and takes the key from the parent's project.
    if (parentEntryId <= 0) {
      parentId = 0;
      levelItem = item.getLinked(IssueAttributes.PROJECT);
    } else {
      StoredItem parent = item.forItem(parentEntryId);
      Integer parentConnectionId = parent.getValue(IssueAttributes.ID);
      if (parentConnectionId == null)
        return null;
      parentId = parentConnectionId;
      levelItem = parent.getLinked(IssueAttributes.PROJECT);
    }
    StoredItem orderItem = item.getLinked(IssueAttributes.TYPE);

    // A missing project or type, a blank project key, or a type without an id all yield null, and
    // the loader drops such candidates.
    if (levelItem == null || orderItem == null)
      return null;
    String level = levelItem.getValue(ProjectAttributes.KEY, "").trim();
    Integer order = orderItem.getValue(IssueTypeAttributes.ID);
    if (order == null || level.length() == 0)
      return null;
    return new ReleaseScheduleEntry(item.getItem(), name, description, date, parentId, level, order);
  }

  public boolean matches(ItemRef syncingIssue) {
    ItemRef issueReleaseVersion = syncingIssue.getReference(IssueKeys.PARENT);
    if (parentId != 0) {
      if (issueReleaseVersion == null)
        return false;
      //noinspection RedundantIfStatement
      if (!Util.equals(issueReleaseVersion.getValue(IssueKeys.ID), parentId))
        return false;
    } else {
      if (issueReleaseVersion != null)
        return false;
    }

    Date issueDate = syncingIssue.getValue(IssueKeys.CREATED);
    // The synced issue's creation time must be at or after the local creation time; an earlier or
    // missing one rules it out.
    if (issueDate == null || issueDate.before(date))
      return false;

    // Summary and description must exactly equal the candidate's trimmed values, and a null on the
    // synced side never equals the empty string.
    if (!Util.equals(name, syncingIssue.getValue(IssueKeys.SUMMARY)))
      return false;

    if (!Util.equals(description, syncingIssue.getValue(IssueKeys.DESCRIPTION)))
      return false;

    ItemRef sv = syncingIssue.getReference(IssueKeys.PROJECT);
    ItemRef ver = syncingIssue.getReference(IssueKeys.TYPE);
    return sv != null &&
      ver != null &&
      Util.equals(level, sv.getValue(ProjectFields.KEY)) &&
      Util.equals(order, ver.getValue(IssueTypeKeys.ID));
  }
}
