/*
 * Keeps a date window over the stored issue set. updateAll scans queried items and raises both
 * bounds; count and lastKey follow the latest start date. toRange reports the window, or null once
 * markComplete has run or while either bound is unknown. update only raises newestDate from a
 * record and sets dirty. updateFromDb queries the database only while dirty is false, so once any
 * update has run later calls do nothing.
 */
package jira.client;

import com.almworks.items.api.DBReader;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Utility to extract the date range of current issue set from the database
 */
public class IssueDateRange {
  /**
   * count and lastKey are replaced only together, and only when an item supplies both.
   */
  private int count = 0;
  private String lastKey = null;
  private boolean complete = false;
  private Date oldestDate = null;
  private Date newestDate = null;
  /**
   * volatile so a dirty flag set by one thread is seen by updateFromDb on another.
   */
  private volatile boolean dirty = false;

  public IssueDateRange() {
  }

  /**
   * Null means there is no usable window: the range is complete or no start or end date has been
   * seen.
   */
  public DateWindow toRange() {
    if (complete || oldestDate == null || newestDate == null)
      return null;
    else
      return new DateWindow(oldestDate.getTime(), count, lastKey, newestDate.getTime());
  }

  public void update(RecordSet records, long start) {
    // start picks the record to read; updateFromDb passes the connection id here.
    Date date = new Date(DateWindow.fromRecord(records.get(start)).toMillis());
    if (newestDate == null || date.after(newestDate))
      newestDate = date;
    dirty = true;
  }

  public void updateAll(List queried) {
    for (Iterator it = queried.iterator(); it.hasNext();) {
      ItemRef item = (ItemRef) it.next();
      Date updated = (Date) item.get(ItemFields.START_DATE);
      if (updated == null)
        continue;
      Date end = (Date) item.get(ItemFields.END_DATE);
      if (end != null && (newestDate == null || end.after(newestDate)))
        newestDate = end;
      // oldestDate keeps the latest START_DATE seen, because a date replaces it only when it is
      // after the current value. For example, start days 3, 7, 5 leave day 7. After markComplete
      // the start bound, count and key stop changing, but newestDate still grows.
      if (!complete && (oldestDate == null || updated.after(oldestDate))) {
        oldestDate = updated;
        Integer cnt = (Integer) item.get(ItemFields.COUNT);
        String key = (String) item.get(ItemFields.LAST_KEY);
        if (cnt != null && key != null) {
          count = cnt;
          lastKey = key;
        }
      }
    }
  }

  public void markComplete() {
    complete = true;
  }

  /**
   * Only the first call, before any update, reads the latest records.
   */
  public void updateFromDb(DBReader reader, long connection) {
    if (!dirty) {
      update(DateQueries.latestRecords(reader), connection);
    }
  }
}
