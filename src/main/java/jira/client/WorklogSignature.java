/*
 * Signature of a stored work log, used to tell whether a linked item still describes it;
 * registerLoader relinks work logs to issues in a change session.
 */
package jira.client;

import java.util.Date;

import org.almworks.util.Util;

class WorklogSignature {
  final long worklogId;
  private final Date startDate;
  private final int duration;
  private final String comment;

  public WorklogSignature(long worklogId, Date date, int duration, String comment) {
    this.worklogId = worklogId;
    this.startDate = date;
    this.duration = duration;
    this.comment = comment;
  }

  public static void registerLoader(ChangeEvent session) {
    new WorklogCacheLoader(WorklogAttributes.WORKLOG, WorklogAttributes.ISSUE).relink(session);
  }

  /**
   * Needs an equal start and duration. Comments compare after trimming, with blank read as null,
   * so a null stored comment matches "   ".
   */
  public boolean matches(IssueItem item) {
    Date date = item.getValue(WorklogAttributes.STARTED);
    Integer duration = item.getValue(WorklogAttributes.DURATION);
    if (date == null || duration == null)
      return false;
    if (!startDate.equals(date) || this.duration != duration)
      return false;
    String itemComment = Util.NN(item.getValue(WorklogAttributes.COMMENT)).trim();
    if (itemComment.isEmpty())
      itemComment = null;
    return Util.equals(itemComment, comment);
  }
}
