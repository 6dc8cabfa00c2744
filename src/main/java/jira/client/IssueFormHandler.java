/*
 * Drives JIRA issue forms for a client: it fetches a page at a remembered URL, submits a form back
 * to it, and interprets the response. baseUrl is shared state. setIssuePath sets it, fetchDocument
 * reads it, and submitForm replaces it with the form's resolved action, so calls are expected in
 * that order and clearBaseUrl resets it. A response that still contains the submitted form counts
 * as a failure and becomes an error, login or captcha exception. Key extraction and the optional
 * pre-load of the issue page support the create and edit flows.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Log;
import org.jdom.Document;
import org.jdom.Element;

class IssueFormHandler {
  /**
   * Captures the key from titles such as "[#ABC-12] summary", where group 1 is the key.
   */
  static final Pattern ISSUE_LINK_PATTERN = Pattern.compile("^\\[#(" + IssueKeyPatterns.KEY_REGEX + ")\\]\\s+");

  private final AbstractJiraClient client;
  private String baseUrl;

  public IssueFormHandler(AbstractJiraClient client) {
    this.client = client;
  }

  public void clearBaseUrl() {
    baseUrl = null;
  }

  public void setIssuePath(String issuePath) {
    baseUrl = this.client.getBaseUrl() + issuePath;
  }

  public Document fetchDocument(String tags) {
    return this.client.requestTagged(baseUrl, true, tags).executeGet().getDocument();
  }

  public Document submitForm(Element form, FormParams active, boolean authRetry, String tags) {
    String action = HtmlUtils.getAttribute(form, "action", null, false);
    if(action == null) {
      throw new FormNotFoundException("no action in form");
    }

    // The action may be relative; it is resolved against the current URL and becomes the new
    // current URL.
    baseUrl = UrlBuilder.resolveUrl(action, baseUrl);

    active.setParameter("decorator", "none");
    HttpRequest req = this.client.requestTagged(baseUrl, authRetry, tags);
    ClientSupport.addNoCheckHeader(req);
    req.setRewriter(NoDecoratorRewriter.INSTANCE);
    req.setFormParams(active, true);

    // If the response still has a form with the same action, the submission did not take. Errors
    // are rethrown as exceptions; with no errors, a captcha is assumed.
    Document doc = req.getDocument();
    Element editForm = HtmlUtils.findFirstWithAttribute(doc.getRootElement(), "form", "action", action);
    if(editForm != null) {
      List messages = ErrorPageDetector.collectErrorMessages(editForm);
      if(!messages.isEmpty()) {
        checkAnonymousErrors(messages);
        throw FormErrors.toException(messages);
      }
      throw new CaptchaRequiredException(AuthCookieGuard.stripAtlToken(baseUrl));
    }
    return doc;
  }

  private void checkAnonymousErrors(List messages) {
    for(Iterator it = messages.iterator(); it.hasNext(); ) {
      String s = (String) it.next();
      s = s.toLowerCase(Locale.US);
      // Only messages that mention both logging in and anonymous access are turned into a
      // login-required failure.
      if((s.contains("login") || s.contains("log in") || s.contains("logging in")) && s.contains("anonymous")) {
        throw new LoginRequiredException(null, s);
      }
    }
  }

  public void applyWorkaround(String issueKey, String tagPrefix) {
    // The pre-load only runs for servers reporting version 3.7 or later, as judged by the client's
    // version check.
    if(client.isVersionAtLeast("3.7", true, true)) {
      loadWorkaround(issueKey, tagPrefix);
    } else {
      Log.debug(tagPrefix + ": workaround skipped");
    }
  }

  public void loadWorkaround(String issueKey, String tagPrefix) {
    if(issueKey == null) {
      return;
    }
    String issuePath = IssueKeys.buildBrowseUrl(client.getBaseUrl(), issueKey);
    if(issuePath == null) {
      return;
    }
    String url = UrlBuilder.addParam(issuePath, "decorator", "none");
    Log.debug(tagPrefix + ": workaround: loading " + url);
    HttpRequest req = client.requestTagged(url, true, tagPrefix + ".000-workaround");

    Document doc = null;
    // An auth failure while loading this page is only logged. A login page does throw, and a
    // missing issue is only logged.
    try {
      doc = req.executeGet().getDocument();
    } catch(AuthException e) {
      Log.warn("cannot load workaround url " + url, e);
    }
    if(doc != null) {
      if(ErrorPageDetector.isLoginPage(doc.getRootElement())) {
        throw new LoginRequiredException();
      } else {
        if(ErrorPageDetector.isNotExistPage(doc)) {
          Log.warn("cannot load workaround url " + url + ": issue not exists");
        }
      }
    }
  }

  public static String extractIssueKey(Element doc) {
    // try title first
    Element title = HtmlUtils.findFirst(doc, "title");
    if(title != null) {
      String titleStr = HtmlUtils.getText(title);
      Matcher m = ISSUE_LINK_PATTERN.matcher(titleStr);
      if(m.find()) {
        return m.group(1);
      }
    }

    // then look for a link whose text is the issue key
    for(Iterator links = HtmlUtils.iterateElements(doc, "a"); links.hasNext();) {
      Element element = (Element) links.next();
      String text = HtmlUtils.getText(element);
      if(IssueKeyPatterns.isIssueKey(text)) {
        String href = HtmlUtils.getAttribute(element, "href", null, false);
        // The fallback accepts a link only when its text is a key and its href ends with "/" plus
        // that key, which filters out unrelated key-like text.
        if(href != null && href.endsWith("/" + text)) {
          return text;
        }
      }
    }
    return null;
  }

  public String submitFormAndExtractKey(Element form, FormParams active, boolean authRetry, String tags) {
    Document doc = submitForm(form, active, authRetry, tags);
    String key = extractIssueKey(doc.getRootElement());
    // A null key is returned as is unless the page is a login page, in which case
    // LoginRequiredException is thrown.
    if(key == null) {
      ErrorPageDetector.throwIfLoginRequired(doc.getRootElement());
    }
    return key;
  }
}
