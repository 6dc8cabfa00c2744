// Stand-in for the host application's field editors a merge uses, written from its callers.
package jira.client;

public class MergeFieldKinds {
  /** The issue type of the merged issue. */
  public static final ReferenceFieldEditor DEFAULT = new ReferenceFieldEditor("Issue Type", IssueAttributes.ISSUE_TYPE);

  private MergeFieldKinds() {
  }
}
