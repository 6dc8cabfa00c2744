/*
 * Names the fields that the SOAP_ origins and the issue-page origin in IssueOrigin report as
 * present.
 */
package jira.client;

import java.util.Set;

import org.almworks.util.Collections15;

/**
 * Sets of fields retrievable using various methods/requests
 */
class IssueFieldSets {
  /**
   * No instances; only the static sets are used.
   */
  private IssueFieldSets() {
  }

  /**
   * Includes updated, so IssueOrigin.SOAP_UPDATE_ISSUE, which adds updated to this set, ends up
   * with the same fields.
   */
  public static final Set basicFields = Collections15.unmodifiableSetCopy(new IssueField[] {
      IssueField.keyId,
      IssueField.typeId,
      IssueField.resolutionId,
      IssueField.statusId,
      IssueField.priorityId,
      IssueField.assigneeUser,
      IssueField.reporterUser,
      IssueField.created,
      IssueField.updated,
      IssueField.due,
      IssueField.key,
      IssueField.summary,
      IssueField.projectKey,
      IssueField.parent,
      IssueField.votes,
      IssueField.versions,
      IssueField.fixedVersions,
      IssueField.components
  });

  /**
   * votes is also in basicFields, so the two sets overlap in that one field.
   */
  public static final Set detailFields = Collections15.hashSet(new IssueField[]{
     IssueField.votes,
     IssueField.voters,
     IssueField.voted,
     IssueField.watchersCount,
     IssueField.watchers,
     IssueField.watching,
     IssueField.canEditWatchers,
     IssueField.canVote,
     IssueField.canEditOwnComments,
     IssueField.canEditAllComments,
     IssueField.canDeleteOwnComments,
     IssueField.canDeleteAllComments
  });
}
