// Stand-in for the host application's progress helpers: splits one progress into parts.
package jira.client;

public class ProgressListeners {
  /**
   * Splits the listener into count equal parts; a null listener gives parts that report nowhere.
   */
  public static ProgressListener[] split(ProgressListener listener, int count) {
    ProgressListener[] result = new ProgressListener[count];
    for (int i = 0; i < count; i++) {
      result[i] = new ProgressListener();
      if (listener != null)
        result[i].attachTo(listener, 1.0 / count);
    }
    return result;
  }

  /**
   * Two parts with the given names and shares, as a pair.
   */
  public static DateRange pair(ProgressListener listener, String name1, double share1, String name2, double share2) {
    ProgressListener first = new ProgressListener(name1, name1);
    ProgressListener second = new ProgressListener(name2, name2);
    if (listener != null) {
      first.attachTo(listener, share1);
      second.attachTo(listener, share2);
    }
    return DateRange.of(first, second);
  }
}
