/*
 * Captures the new values for an existing work log entry. It builds a WorklogUpload on the
 * facade's store when runRequest invokes it with an AuthRequest.
 */
package jira.client;

import java.util.Date;

class EditWorkLogTask implements TaskFactory {
  final AuthException callback;
  final int workLogId;
  final Date startDate;
  final long timeSpent;
  final Long newEstimate;
  final boolean adjustEstimate;
  final String comment;
  final VisibilityLevel commentData;
  final JiraFacade facade;

  EditWorkLogTask(JiraFacade jiraFacade, AuthException exceptionReceiver, int workLogId, Date startDate,
    long timeSpent, Long newEstimate, boolean adjustEstimate, String comment, VisibilityLevel commentData)
  {
    this.facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.workLogId = workLogId;
    this.startDate = startDate;
    this.timeSpent = timeSpent;
    this.newEstimate = newEstimate;
    this.adjustEstimate = adjustEstimate;
    this.comment = comment;
    this.commentData = commentData;
  }

  public JiraTaskBase execute(AuthRequest context) {
    // The issue-key slot is null because the entry is found by id. The trailing 1 is the edit
    // path's code, between AddWorkLogTask's 0 and DeleteWorkLogTask's 2.
    return new WorklogUpload(facade.store, context, callback, null, workLogId, startDate, timeSpent,
      newEstimate, adjustEstimate, comment, commentData, 1);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
