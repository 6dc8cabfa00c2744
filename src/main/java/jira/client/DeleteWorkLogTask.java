/*
 * Captures a work log id and estimate settings for deletion. It builds a WorklogUpload on the
 * facade's store when runRequest invokes it with an AuthRequest.
 */
package jira.client;

class DeleteWorkLogTask implements TaskFactory {
  final AuthException callback;
  final int workLogId;
  final Long newEstimate;
  final boolean adjustEstimate;
  final JiraFacade facade;

  DeleteWorkLogTask(JiraFacade jiraFacade, AuthException exceptionReceiver, int workLogId, Long newEstimate,
    boolean adjustEstimate)
  {
    this.facade = jiraFacade;
    this.callback = exceptionReceiver;
    this.workLogId = workLogId;
    this.newEstimate = newEstimate;
    this.adjustEstimate = adjustEstimate;
  }

  public JiraTaskBase execute(AuthRequest context) {
    // Only the id and the estimate values are passed; the key, start date, time spent and comment
    // slots are null. The trailing 2 is the delete path's code, where add passes 0 and edit passes
    // 1.
    return new WorklogUpload(facade.store, context, callback, null, workLogId, null, null, newEstimate,
      adjustEstimate, null, null, 2);
  }

  @Override
  public Object invoke(Object o) {
    return execute((AuthRequest) o);
  }
}
