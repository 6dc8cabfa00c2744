/*
 * Loads, per issue, signatures of active synced work logs from the database. It matches linked
 * items against them by start, duration and comment, keyed by work log item id.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPEquals;
import com.almworks.items.dp.DPNotNull;
import com.almworks.items.util.SyncAttributes;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.almworks.util.Collections15;

final class WorklogCacheLoader extends MasterLinker {

  WorklogCacheLoader(MasterAttribute masterAttribute, LinkAttribute target) {
    super(masterAttribute, target);
  }

  protected long keyOf(WorklogSignature signature) {
    return signature.worklogId;
  }

  protected boolean matchesEntry(WorklogSignature log, IssueItem worklog) {
    return log.matches(worklog);
  }

  @Override
  protected List loadList(DBReader reader, long linkValue) {
    // Only work logs of this issue that have a server id are read, in sorted item order.
    LongArray syncor = reader.query(DPEquals.create(WorklogFields.ISSUE, linkValue).c(DPNotNull.create(SyncAttributes.SERVER_ID))).copyItemsSorted();
    if (syncor.isEmpty())
      return Collections.emptyList();
    List result = Collections15.arrayList();
    ItemLoader graph = ItemLoader.of(reader);
    List<Item> logItems = graph.load(syncor);
    for (Item i : logItems) {
      if (i.getState() != ItemState.ACTIVE)
        continue;
      Date startDate = i.getValue(WorklogFields.STARTED);
      int duration = i.getValueOrDefault(WorklogFields.DURATION, 0);
      // A blank comment becomes null, the same normalisation WorklogSignature.matches applies, so
      // "  " and no comment compare equal.
      String comment = i.getValueOrDefault(WorklogFields.COMMENT, "").trim();
      if (comment.isEmpty())
        comment = null;
      // Logs without a start date, or with a duration of 0 or less, are skipped.
      if (startDate == null || duration <= 0)
        continue; // no data to construct a signature
      result.add(new WorklogSignature(i.getItemId(), startDate, duration, comment));
    }
    return result;
  }

  /**
   * The Object overrides cast to WorklogSignature, since entries come from loadList.
   */
  @Override
  protected boolean matches(Object entry, IssueItem linkedItem) {
    return matchesEntry((WorklogSignature) entry, linkedItem);
  }

  @Override
  protected long keyOf(Object entry) {
    return keyOf((WorklogSignature) entry);
  }
}
