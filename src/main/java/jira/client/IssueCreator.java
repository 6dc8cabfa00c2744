/*
 * Creates a plain issue in two form steps. The create page is filled with the draft's project and
 * issue type and submitted, and the details form it returns is handed to recordCreated.
 */
package jira.client;

final class IssueCreator extends AbstractIssueCreator {
  final IssueLoadListener draftIssue;
  final AuthContext projectRef;

  IssueCreator(AuthContext acx, AuthRequest aa, AuthException ae, IssueLoadListener issueDraft,
    IssueLoadListener draftIssue, AuthContext projectRef)
  {
    super(acx, aa, ae, issueDraft);
    this.draftIssue = draftIssue;
    this.projectRef = projectRef;
  }

  @Override
  protected void loadExtra() {
    Form form = openCreateIssueForm(pageNavigator, "createIssue_H1");
    IssueFormModel.fillForm(form, getContext(), draftIssue, IssueFormModel.createSpec(IssueField.projectId, "pid"),
      IssueFormModel.createSpec(IssueField.typeId, "issuetype"));
    // If the response has no form whose action is CreateIssueDetails.jspa, creation stops with a
    // ClientException.
    form = form.submitAndFind(pageNavigator, false, "createIssue_H2", "CreateIssueDetails.jspa", true);
    if (form == null)
      throw new ClientException("cannot find issue details form while creating an issue");
    recordCreated(form, projectRef, "createIssue_H3", false);
  }
}
