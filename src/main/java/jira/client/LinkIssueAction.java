/*
 * Links an issue to another issue, given the other issue's key and a link description. The form
 * variant is chosen by the 5.1 version check: LinkJiraIssue with issueKeys, or LinkExistingIssue
 * with linkKey. The form is fetched, its fields are parsed, the key and description are set, and
 * the result is posted to the form's action. Success means the redirect detector saw a browse
 * redirect; otherwise the returned page is checked for login and error messages before a generic
 * JiraUploadException is thrown.
 */
package jira.client;

import org.jdom.Document;
import org.jdom.Element;

public class LinkIssueAction extends AbstractJiraClient {
  private final int issueId;
  private final String oppositeKey;
  private final String linkDescription;

  /**
   * Both variants are stateless and shared across instances.
   */
  private static final LinkIssueForm linkExistingForm = new LinkIssueForm("LinkExistingIssue", "linkKey");
  private static final LinkIssueForm linkNewForm = new LinkIssueForm("LinkJiraIssue", "issueKeys");

  public LinkIssueAction(AuthContext authContext, AuthRequest request, int issueId, String oppositeIssueKey,
    String linkDescription, AuthException existingAuthFailure)
  {
    super(authContext, request, true, existingAuthFailure);
    // Null key or description is rejected at construction, before any request is made.
    if (oppositeIssueKey == null) {
      throw new MissingVisibilityException("link", "opposite issue key");
    }
    if (linkDescription == null) {
      throw new MissingVisibilityException("link", "link description");
    }
    this.issueId = issueId;
    this.oppositeKey = oppositeIssueKey;
    this.linkDescription = linkDescription;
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
    LinkIssueForm form = chooseForm();
    Element formData = form.fetchForm(this, issueId);
    // Starting from the parsed fields keeps the form's hidden and default values in the post.
    FormParams formParams = FormParser.parseParams(formData);
    form.fillForm(formData, formParams, oppositeKey, linkDescription);
    HttpRequest request = form.openAction(this);
    final BrowseRedirectDetector redirectDetector = new BrowseRedirectDetector();
    request.setRedirectHandler(redirectDetector);
    ClientSupport.addNoCheckHeader(request);
    try {
      // A JiraRuntimeException from the post is swallowed; the detector flag decides the outcome.
      request.post(formParams);
    } catch (JiraRuntimeException e) {
      // ignore
    }
    if (!redirectDetector.getBrowseRedirected()) {
      Document doc = request.getDocument();
      Element html = doc.getRootElement();
      ErrorPageDetector.throwIfLoginRequired(html);
      throwIfErrorMessages(html);
      String description = "Cannot link '" + linkDescription + "' " + oppositeKey;
      throw new JiraUploadException(
        description,
        "Failed to link issues",
        description,
        ErrorCategory.GENERIC_UPDATE);
    }
  }

  /**
   * Package-level so LinkIssueForm can run the same check when the form page itself fails.
   */
  static void throwIfErrorMessages(Element html) {
    ErrorPageDetector.throwIfErrorMessages(html, "Failed to link issues");
  }

  private LinkIssueForm chooseForm() {
    return isVersionSupported("5.1", false, true) ? linkNewForm : linkExistingForm;
  }
}
