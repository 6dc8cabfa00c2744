package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Date;

/**
 * The time of the server's change log when the submit of a new issue was last tried (the bytes of
 * IssueChangeLog.getTimeBytes, which the submit step records on the item). A later submit looks
 * for the issue among the changes since then, so a create whose answer was lost is not repeated.
 */
class SubmitDates {
  static final DBAttribute<byte[]> SUBMIT_TIME = DBAttribute.create("jira:upload:submitTime", byte[].class);

  /**
   * The recorded time, or null when no submit was tried.
   */
  static Date of(Item item) {
    byte[] data = (byte[]) item.getValue(SUBMIT_TIME);
    // Shorter data cannot hold a time and counts as no submit.
    if (data == null || data.length < 8)
      return null;
    long time = 0;
    // The first 8 bytes are read big-endian as milliseconds: bytes 0,0,0,0,0,0,1,0 give 256 ms.
    // Any further bytes are ignored.
    for (int i = 0; i < 8; i++)
      time = (time << 8) | (data[i] & 0xFF);
    return new Date(time);
  }
}
