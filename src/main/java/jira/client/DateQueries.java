package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.dp.DPNotNull;

/**
 * Reads the sync windows that downloads stored in connection items.
 */
public class DateQueries {
  /**
   * The last download's window, kept in the connection item.
   */
  public static final DBAttribute<DateWindow> SYNC_WINDOW = DBAttribute.create("jira:connection:syncWindow", DateWindow.class);

  public static RecordSet latestRecords(DBReader reader) {
    RecordSet records = new RecordSet();
    LongArray items = reader.query(DPNotNull.create(SYNC_WINDOW)).copyItemsSorted();
    for (LongIterator it : items)
      records.put(it.value(), reader.getValue(it.value(), SYNC_WINDOW));
    return records;
  }
}
