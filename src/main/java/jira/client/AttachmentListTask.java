/*
 * Collects the attachment keys of one issue, identified by id, as a GET_ATTACHMENTS task. Loaders
 * call addAttachment while the task runs, and getAttachments returns what was gathered, or an
 * empty list when nothing was added.
 */
package jira.client;

import java.util.Collection;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Task that collects the attachment keys of the issue with the given id.
 */
public class AttachmentListTask extends IssueTask {
  private final int issueId;

  /**
   * Stays null until the first key arrives, so a task that finds no attachments allocates no list.
   */
  private List /*AttachmentKeys*/ attachments = null;

  public AttachmentListTask(IssueContext context, int issueId, ComponentContext componentContext) {
    super(TaskKind.GET_ATTACHMENTS, context, componentContext);
    this.issueId = issueId;
  }

  /**
   * Once any key has been added, this returns the live list itself.
   */
  public Collection getAttachments() {
    return attachments == null ? Collections15.<AttachmentKeys>emptyList(): attachments;
  }

  public synchronized void addAttachment(AttachmentKeys key) {
    if (attachments == null)
      attachments = Collections15.arrayList();
    attachments.add(key);
  }

  public int getIssueId() {
    return issueId;
  }
}
