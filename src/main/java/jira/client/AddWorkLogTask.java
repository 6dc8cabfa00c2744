/*
 * Captures the values for adding a work log entry to an issue key. execute turns them into a
 * WorklogUpload on the facade's store when runRequest passes an AuthRequest to invoke.
 */
package jira.client;

import java.util.Date;

class AddWorkLogTask implements TaskFactory {
  final AuthException callback;
  final String issueKey;
  final Date startDate;
  final long timeSpent;
  final Long newEstimate;
  final boolean adjustEstimate;
  final String comment;
  final VisibilityLevel commentData;
  final JiraFacade facade;

  AddWorkLogTask(JiraFacade jiraFacade, AuthException exceptionReceiver, String issueKey, Date startDate,
    long timeSpent, Long newEstimate, boolean adjustEstimate, String comment, VisibilityLevel commentData)
  {
    this.facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.issueKey = issueKey;
    this.startDate = startDate;
    this.timeSpent = timeSpent;
    this.newEstimate = newEstimate;
    this.adjustEstimate = adjustEstimate;
    this.comment = comment;
    this.commentData = commentData;
  }

  public WorklogUpload execute(AuthRequest context) {
    // No worklog id is passed because the entry is addressed by issue key. The trailing 0 is what
    // this add path passes, where EditWorkLogTask passes 1 and DeleteWorkLogTask passes 2 to the
    // same constructor.
    return new WorklogUpload(facade.store, context, callback, issueKey, null, startDate,
      timeSpent, newEstimate, adjustEstimate, comment, commentData, 0);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
