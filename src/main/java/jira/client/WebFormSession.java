/*
 * Holds the page and form state of a multi-step web form exchange for one issue. Callers load a
 * page with loadDocument or navigateToAction, then select a form in it with selectForm,
 * requireForm or requireFormWithAny. They set fields and then submit with submitForm or moveIssue.
 * Submitting replaces the document with the response and clears the form, so a form must be
 * selected again for the next step. Pages that ask for login raise an exception right after
 * loading or submitting, and moveIssue also reads the new issue key from the response and keeps
 * it.
 */
package jira.client;

import java.util.Arrays;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Drives a sequence of form pages for one issue: loads pages, selects and fills forms, submits them.
 */
class WebFormSession {
  private final IssueFormHandler http;
  private final int issueNumber;
  private final String issueKey;

  private Form form = null;
  private Document document = null;
  private String newKey;

  WebFormSession(AbstractJiraClient client, int issueNumber, String issueKey) {
    http = new IssueFormHandler(client);
    this.issueKey = issueKey;
    this.issueNumber = issueNumber;
  }

  public void reset() {
    // The base URL is dropped along with the page and the form, so the next load starts fresh.
    http.clearBaseUrl();
    form = null;
    document = null;
  }

  public void openIssue(String key) {
    reset();
    http.applyWorkaround(issueKey, key);
  }

  public int getIssueNumber() {
    return issueNumber;
  }

  public void loadDocument(String relativeUrl, String navigatingAction) {
    http.setIssuePath(relativeUrl);
    document = http.fetchDocument(navigatingAction);
    // The login check runs on every loaded page, so a lapsed session fails here rather than later
    // in form lookup.
    ErrorPageDetector.throwIfLoginRequired(document.getRootElement());
  }

  public void navigateToAction(String action, String operationTag, boolean includeDefaultJspa) {
    String relativeUrl = action;
    if (includeDefaultJspa)
      relativeUrl = relativeUrl + "!default.jspa";
    // For example, action "MoveIssue" with the default suffix and issue 10001 gives
    // MoveIssue!default.jspa?decorator=none&id=10001.
    relativeUrl += "?decorator=none&id=" + getIssueNumber();
    loadDocument(relativeUrl, operationTag);
  }

  public void submitForm(boolean throwOnFailure, String failureMessage) {
    // Submitting without a selected form is treated as an internal error.
    if (form == null) {
      Log.error("No current form. Script " + failureMessage + " failed.");
      throw new ClientException("Internal error. Upload not possible.");
    }
    document = form.submit(http, throwOnFailure, failureMessage);
    ErrorPageDetector.throwIfLoginRequired(document.getRootElement());
    // The form belonged to the old page, so it is cleared after submitting.
    form = null;
  }

  public boolean selectForm(String action) {
    // A failed lookup leaves form null, so later field calls log and do nothing.
    form = null;
    if (document == null) {
      Log.error("No document loaded. Cannot find form " + action);
      return false;
    } else {
      form = Form.findByAction(document, action, true);
      return form != null;
    }
  }

  public void requireForm(String action) {
    if (document == null) {
      Log.error("No document loaded. Cannot find mandatory form wrapper " + action);
      form = null;
    } else {
      form = Form.findByAction(document, action, true);
    }
    // Before a missing form is reported, an access-denied page is turned into its own exception;
    // with no document, the empty placeholder root is checked.
    if (form == null) {
      ErrorPageDetector.throwIfAccessDenied(getRootElement(), "move", "cannot understand move issue page");
      throw new FormNotFoundException("cannot find form with " + action + " action");
    }
  }

  public void requireFormWithAny(String...alternativeActions) {
    if (document == null) {
      Log.error("No document loaded. Cannot find mandatory form wrapper " + Arrays.toString(alternativeActions));
      form = null;
    } else {
      form = Form.findByActionParts(document, true, alternativeActions);
    }
    if (form == null) {
      ErrorPageDetector.throwIfAccessDenied(getRootElement(), "move", "cannot understand move issue page");
      throw new FormNotFoundException("cannot find form with " + Arrays.toString(alternativeActions) + " action");
    }
  }

  public Element findElement(String tagName, String attributeName, String attributeValue) {
    // The field helpers log and return empty results when no form is selected, instead of
    // throwing.
    if (form == null) {
      Log.error("No form specified. Cannot find <" + tagName + "> where " + attributeName + "=" + attributeValue);
      return null;
    }
    return HtmlUtils.findElement(form.getFormElement(), tagName, attributeName, attributeValue);
  }

  public void setField(String name, String value) {
    if (form == null) {
      Log.error("No form specified. Cannot set " + name + "=" + value);
      return;
    }
    form.setField(name, value);
  }

  public List getFieldValues(String name) {
    if (form == null) {
      Log.error("No form specified. Cannot get values for " + name);
      return Collections15.emptyList();
    }
    return form.getFieldValues(name);
  }

  public Form getForm() {
    return form;
  }

  public String moveIssue(boolean important, String operation) {
    // Submits the selected form directly through the handler, so a form must be selected first.
    document = http.submitForm(form.getFormElement(), form.getParams(), important, operation);
    ErrorPageDetector.throwIfLoginRequired(document.getRootElement());
    form = null;
    // try to find moved issue key
    String key = IssueFormHandler.extractIssueKey(document.getRootElement());
    Document doc = document;
    // The response page is dropped after reading, so a new page must be loaded before any further
    // form step.
    document = null;
    // Without a key, a page title that contains "error" in any letter case is reported as a failed
    // move with that title; any other page is reported as a missing form.
    if (key == null) {
      Element titleElement = doc != null ? HtmlUtils.findElement(doc.getRootElement(), "title") : null;
      String title = titleElement != null ? HtmlUtils.getText(titleElement) : null;
      boolean error = title != null && Util.lower(title).indexOf("error") >= 0;
      if (error)
        throw new MoveFailedException(title, title, "Jira server returned: '" + title + "'", ErrorCategory.MOVE_FAILED);
      else
        throw new FormNotFoundException("cannot find new key for moved issue " + issueKey + '(' + issueNumber + ')');
    } else {
      newKey = key;
      return newKey;
    }
  }

  public Element getRootElement() {
    if (document == null) {
      Log.error("No document loaded. Cannot get root element");
      // A detached empty html element lets callers search without a null check and find nothing.
      return new Element("html");
    } else {
      return document.getRootElement();
    }
  }

  public void selectOption(String field, String value, String onAbsence) {
    // Looks for an input carrying the value inside the selected form; with no form this is also
    // null, and the option is reported as absent.
    Element input = findElement("input", "value", value);
    if (input == null) {
      Element head = HtmlUtils.findElement(getRootElement(), "head");
      Element titleEl = null;
      if (head != null)
        titleEl = HtmlUtils.findElement(head, "title");
      // The page title names the page in the message, or "page" is used when there is no title.
      String title = titleEl != null ? titleEl.getTextTrim() : "page";
      String message = "Option " + value + " not found on " + title;
      throw new AccessDeniedException(onAbsence, message);
    } else {
      setField(field, value);
    }
  }

  public void submitFormWithAction(String action, String operation) {
    requireForm(action);
    // Requires the form, then submits it and expects a new issue key in the response.
    moveIssue(false, operation);
  }

  public String getFormAction() {
    if (form == null)
      return "<no form>";
    else {
      String action = HtmlUtils.getAttributeValue(form.getFormElement(), "action", null, false);
      return action == null ? "<missing action on form>" : action;
    }
  }

  public String getNewKey() {
    return newKey;
  }

  public String getIssueKey() {
    return issueKey;
  }
}
