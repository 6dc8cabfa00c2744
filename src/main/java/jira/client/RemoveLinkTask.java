/*
 * Describes one link to remove for a REMOVE_LINK task: the two issue ids, the link type id and an
 * AuthException given by the caller. All are fixed at construction and read back through getters.
 */
package jira.client;

public class RemoveLinkTask extends IssueTask {
  private final int fromId;
  private final int toId;
  private final int linkTypeId;
  private final AuthException error;

  public RemoveLinkTask(IssueContext context, int fromIssueId, int toIssueId, int linkTypeId, 
    AuthException error, ComponentContext componentContext)
  {
    super(TaskKind.REMOVE_LINK, context, componentContext);
    this.fromId = fromIssueId;
    this.toId = toIssueId;
    this.linkTypeId = linkTypeId;
    this.error = error;
  }

  public int getFromId() {
    return fromId;
  }

  public int getToId() {
    return toId;
  }

  public int getLinkTypeId() {
    return linkTypeId;
  }

  public AuthException getError() {
    return error;
  }
}
