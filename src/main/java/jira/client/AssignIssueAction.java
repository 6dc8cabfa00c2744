/*
 * Assigns an issue to a user by posting the assignee name and issue id to AssignIssue.jspa. The
 * outcome is decided by the redirect detector rather than by the post's return. A
 * JiraRuntimeException from the post is swallowed. Afterwards, unless a browse redirect was
 * recorded, IssueAssignException is thrown. When a page is returned, checkAssignResult may first
 * throw for a login, access-denied or error-message page.
 */
package jira.client;

import org.jdom.Document;
import org.jdom.Element;

public class AssignIssueAction extends AbstractJiraClient {
  private final AssignIssueRequest issue;

  public AssignIssueAction(AuthContext authContext, AssignIssueRequest request) {
    super(authContext, request.getStore(), true, request.getFailure());
    issue = request;
  }

  @Override
  public boolean isAuthRequired() {
    return false;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  protected void loadExtra() {
    HttpRequest assignRequest = request(getBaseUrl() + "/secure/AssignIssue.jspa", true);
    FormParams params = FormParams.create();
    params.add("assignee", issue.getAssigneeName());
    params.add("id", String.valueOf(issue.getIssueNumber()));
    // A fresh detector per call, because its flag is read only after the post finishes.
    final BrowseRedirectDetector redirectDetector = new BrowseRedirectDetector();
    assignRequest.setRedirectHandler(redirectDetector);
    ClientSupport.addNoCheckHeader(assignRequest);
    try {
      Document doc = assignRequest.post(params).getDocument();
      checkAssignResult(doc);
    } catch (JiraRuntimeException e) {
      // ignore
    }
    // Even a returned page that passes every check counts as failure here without the browse
    // redirect.
    if (!redirectDetector.getBrowseRedirected()) {
      throw new IssueAssignException(issue.getIssueNumber(), issue.getAssigneeName());
    }
  }

  /**
   * Runs the login, access-denied and error-message checks on the returned page in that order; the
   * first match throws.
   */
  private static void checkAssignResult(Document doc) {
    Element html = doc.getRootElement();
    ErrorPageDetector.throwIfLoginRequired(html);
    ErrorPageDetector.throwIfAccessDenied(html, "Assign", null);
    ErrorPageDetector.throwIfErrorMessages(html, "Failed to assign issue");
  }
}
