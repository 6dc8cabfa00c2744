/*
 * Creates a sub-task under the parent issue id. openSubtaskForm reaches the details form, using
 * subtaskLabel as the workaround page name, and recordCreated submits it as a sub-task.
 */
package jira.client;

final class SubtaskCreator extends AbstractIssueCreator {
  final String subtaskLabel;
  final int parentIssueId;
  final AuthContext projectRef;

  SubtaskCreator(AuthContext acx, AuthRequest aa, AuthException ae, IssueLoadListener issueDraft, String subtaskLabel,
    int parentIssueId, AuthContext projectRef) {
    super(acx, aa, ae, issueDraft);
    this.subtaskLabel = subtaskLabel;
    this.parentIssueId = parentIssueId;
    this.projectRef = projectRef;
  }

  @Override
  protected void loadExtra() {
    Form form = openSubtaskForm(pageNavigator, subtaskLabel, parentIssueId);
    recordCreated(form, projectRef, "createSubTask.2", true);
  }
}
