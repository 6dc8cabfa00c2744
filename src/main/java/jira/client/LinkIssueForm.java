/*
 * Describes one variant of the issue-link form by its action name and by the parameter that
 * carries the other issue's key. fetchForm loads actionName!default.jspa for an issue and returns
 * the form whose action is exactly actionName.jspa. fillForm sets the key and the description in
 * the parsed params. openAction opens a request to the post URL. For example, "LinkJiraIssue" with
 * id 10 is fetched from /secure/LinkJiraIssue!default.jspa?id=10 and posted to
 * /secure/LinkJiraIssue.jspa.
 */
package jira.client;

import org.jdom.Document;
import org.jdom.Element;

class LinkIssueForm {
  private final String actionName;
  private final String paramName;

  protected LinkIssueForm(String actionName, String paramName) {
    this.actionName = actionName;
    this.paramName = paramName;
  }

  public Element fetchForm(AbstractJiraClient client, int issueId) {
    String formUrl = client.getBaseUrl() + "/secure/" + actionName + "!default.jspa?id=" + issueId;
    HttpRequest request = client.request(formUrl, true);
    request.send();
    Document doc = request.getDocument();
    Element element = HtmlUtils.findElement(doc.getRootElement(), "form", "action", actionName + ".jspa");
    // With no form, a login prompt or error message throws first; otherwise FormNotFoundException
    // is thrown.
    if (element == null) {
      ErrorPageDetector.throwIfLoginRequired(doc.getRootElement());
      LinkIssueAction.throwIfErrorMessages(doc.getRootElement());
      throw new FormNotFoundException("Cannot find add link form at " + formUrl);
    }
    return element;
  }

  public void fillForm(Element form, FormParams parsed, String oppositeKey, String linkDescription) {
    parsed.set(paramName, oppositeKey);
    // The description is set only if it matches an option of the linkDesc select; otherwise
    // FieldMismatchException is thrown and the key set just above is not posted.
    if (IssueFormModel.hasOption(form, "linkDesc", linkDescription)) {
      parsed.set("linkDesc", linkDescription);
    } else {
      throw new FieldMismatchException(linkDescription, oppositeKey);
    }
  }

  public HttpRequest openAction(AbstractJiraClient client) {
    String actionUrl = client.getBaseUrl() + "/secure/" + actionName + ".jspa";
    return client.request(actionUrl, true);
  }
}
