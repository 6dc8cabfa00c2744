package jira.client;

/**
 * The span of issue update times a download covered: the oldest time with the number of issues
 * seen at it and the last key among them (where the next incremental download resumes), and the
 * newest time.
 */
public class DateWindow {
  private final long oldest;
  private final int count;
  private final String lastKey;
  private final long newest;

  public DateWindow(long oldest, int count, String lastKey, long newest) {
    this.oldest = oldest;
    this.count = count;
    this.lastKey = lastKey;
    this.newest = newest;
  }

  public long getOldest() {
    return oldest;
  }

  public int getCount() {
    return count;
  }

  public String getLastKey() {
    return lastKey;
  }

  public long getNewest() {
    return newest;
  }

  public String toString() {
    return "[" + oldest + " (" + count + ", " + lastKey + ") .. " + newest + "]";
  }

  /**
   * The window of a stored record; an empty window for none.
   */
  public static DateWindow fromRecord(DateWindow record) {
    return record != null ? record : new DateWindow(0, 0, null, 0);
  }

  /**
   * The newest time of the window.
   */
  public long toMillis() {
    return newest;
  }

  /**
   * The time from the oldest to the newest update, in milliseconds.
   */
  public long getDuration() {
    return newest - oldest;
  }
}
