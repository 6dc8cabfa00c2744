/*
 * Read transaction that turns a map of item id to requested DownloadState into IssueSnapshot
 * records. Each snapshot carries the item id, the issue key read from the database and a possibly
 * adjusted state.
 */
package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.api.ReadTransaction;
import com.almworks.items.util.SyncAttributes;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

final class DownloadStateReader implements ReadTransaction {
  final Map requestedStates;

  DownloadStateReader(Map requestedStates) {
    this.requestedStates = requestedStates;
  }

  public List readStates(DBReader reader) {
    List list = Collections15.arrayList();
    for (Iterator it = requestedStates.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();
      Long item = (Long) entry.getKey();
      String summary = IssueAttributes.KEY.getValue(item, reader);
      DownloadState state = (DownloadState) entry.getValue();

      // A PENDING item whose stored download stage is already finished is upgraded to DETAILS.
      // IssueDownloader treats DETAILS as details-only and syncs it directly instead of through a
      // full UpdateBatch.
      if (state == DownloadState.PENDING) {
        DownloadStage stage = DownloadStage.of(SyncAttributes.ITEM_DOWNLOAD_STAGE.getValue(item.longValue(), reader));
        if (stage.isFinished()) {
          state = DownloadState.DETAILS;
        }
      }

      list.add(IssueSnapshot.create(item, summary, state));
    }
    return list;
  }

  public Object transaction(DBReader reader) {
    return readStates(reader);
  }
}
