package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;

/**
 * The issue item type and its key attribute, as sync finds stored issues by key.
 */
public class ItemFields {
  public static final DBItemType TYPE = IssueSchema.TYPE;
  /**
   * Taken from IssueAttributes.KEY, the attribute that sync finds stored issues by.
   */
  public static final DBAttribute<String> KEY = IssueAttributes.KEY;

  /**
   * Columns of a download window record: its oldest and newest update times, the number of issues
   * at the oldest time and the last key among them.
   */
  public static final ColumnKey<java.util.Date> START_DATE = new ColumnKey<java.util.Date>("window.start", java.util.Date.class);
  public static final ColumnKey<java.util.Date> END_DATE = new ColumnKey<java.util.Date>("window.end", java.util.Date.class);
  /**
   * Counts only the issues at the oldest time; LAST_KEY is the last of those issues' keys.
   */
  public static final ColumnKey<Integer> COUNT = new ColumnKey<Integer>("window.count", Integer.class);
  public static final ColumnKey<String> LAST_KEY = new ColumnKey<String>("window.lastKey", String.class);

  /** The user's work log permissions on the issue, as a mask of accessMask. */
  public static final DBAttribute<Integer> WORKLOG_ACCESS = DBAttribute.create("jira:issue:worklogAccess", Integer.class);

  /**
   * Bit i is set when flag i is true.
   */
  public static int accessMask(Boolean... flags) {
    // Null and false leave their bit clear: accessMask(true, null, true) = 1 | 4 = 5. Only 32
    // flags map to distinct bits, because Java shifts an int by i mod 32.
    int mask = 0;
    for (int i = 0; i < flags.length; i++)
      if (Boolean.TRUE.equals(flags[i]))
        mask |= 1 << i;
    return mask;
  }
}
