/*
 * Carries an issue key and a file list into an UPLOAD_ATTACHMENTS task. A loader records success
 * through markCompleted, and cancel makes shouldContinue false so IssueTask stops before the next
 * step.
 */
package jira.client;

import java.util.List;

public class UploadAttachmentsTask extends IssueTask {
  private final String issueKey;
  private final List files;

  private boolean cancelled;
  private boolean completed;

  public UploadAttachmentsTask(String issueKey, List files, IssueContext context,
    ComponentContext componentContext)
  {
    super(TaskKind.UPLOAD_ATTACHMENTS, context, componentContext);
    this.issueKey = issueKey;
    this.files = files;
  }

  public String getIssueKey() {
    return issueKey;
  }

  public List getFiles() {
    return files;
  }

  public void cancel() {
    cancelled = true;
  }

  /**
   * A step that is already running is not interrupted; cancelling takes effect between steps.
   */
  @Override
  protected boolean shouldContinue() {
    return !cancelled;
  }

  public void markCompleted() {
    completed = true;
  }

  public boolean isCompleted() {
    return completed;
  }
}
