/*
 * Writes vote, watch and comment-permission details for one issue straight into the given
 * IssueData, as a PEEK_AT_ISSUE_PAGES task for a given page number. The setters change the
 * caller's IssueData object, so the results show up there without any getter.
 */
package jira.client;

import java.util.List;

public class PeekIssuePagesTask extends IssueTask {
  private final IssueData issue;

  private final int page;

  public PeekIssuePagesTask(IssueContext context, IssueData issue, int page,
    ComponentContext componentContext)
  {
    super(TaskKind.PEEK_AT_ISSUE_PAGES, context, componentContext);
    this.issue = issue;
    this.page = page;
  }

  public int getPage() {
    return page;
  }

  /**
   * This setter and the next two pass null through and store it in the field, unlike the setters
   * for lists and votes.
   */
  public void setVoted(Boolean voted) {
    issue.setValue(IssueField.voted, voted);
  }

  public void setWatching(Boolean watching) {
    issue.setValue(IssueField.watching, watching);
  }

  public void setWatchersCount(Integer watchersCount) {
    issue.setValue(IssueField.watchersCount, watchersCount);
  }

  /**
   * A null list leaves the existing field as it was.
   */
  public void setWatchers(List watchers) {
    if (watchers != null)
      issue.setValue(IssueField.watchers, watchers);
  }

  public void setVoters(List voters) {
    if (voters != null)
      issue.setValue(IssueField.voters, voters);
  }

  public void setVotes(Integer votes) {
    if (votes != null)
      issue.setValue(IssueField.votes, votes);
  }

  /**
   * Primitive flags are boxed when stored, so these fields are never set to null.
   */
  public void setCanEditWatchers(boolean canEditWatchers) {
    issue.setValue(IssueField.canEditWatchers, canEditWatchers);
  }

  public void setCanVote(boolean canVote) {
    issue.setValue(IssueField.canVote, canVote);
  }

  public void setCanEditOwnComments(boolean canEditOwnComments) {
    issue.setValue(IssueField.canEditOwnComments, canEditOwnComments);
  }

  public void setCanEditAllComments(boolean canEditAllComments) {
    issue.setValue(IssueField.canEditAllComments, canEditAllComments);
  }

  public void setCanDeleteOwnComments(boolean canDeleteOwnComments) {
    issue.setValue(IssueField.canDeleteOwnComments, canDeleteOwnComments);
  }

  public void setCanDeleteAllComments(boolean canDeleteAllComments) {
    issue.setValue(IssueField.canDeleteAllComments, canDeleteAllComments);
  }
}
