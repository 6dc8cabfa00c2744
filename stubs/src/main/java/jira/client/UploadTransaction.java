// Stand-in for the host application's upload transaction: the base versions of the items being uploaded, their local changes, and the drafts dropped from the upload.
package jira.client;

import com.almworks.items.api.DBReader;

import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

public class UploadTransaction {
  private final DBReader reader;
  private final Map<Long, Object> changes;
  private final Set<Long> discarded = Collections15.hashSet();

  /**
   * @param changes the local change of each item being uploaded
   */
  public UploadTransaction(DBReader reader, Map<Long, Object> changes) {
    this.reader = reader;
    this.changes = changes;
  }

  /**
   * The items as the upload starts from them.
   */
  public ItemSnapshot getBase() {
    return new ItemSnapshot(reader, 0);
  }

  /**
   * The local change of the item, or null when it has none in this upload.
   */
  public synchronized Object findChange(long item) {
    return discarded.contains(item) ? null : changes.get(item);
  }

  /**
   * Drops the item's draft from this upload.
   */
  public synchronized void discard(long item) {
    discarded.add(item);
  }

  private final Map<Long, byte[]> records = Collections15.hashMap();

  /**
   * Keeps data for the item that the host stores with it when the upload ends (the submit step's
   * change log time).
   */
  public synchronized void record(long item, byte[] data) {
    records.put(item, data);
  }

  /**
   * What was recorded for the item in this upload, or null.
   */
  public synchronized byte[] getRecord(long item) {
    return records.get(item);
  }
}
