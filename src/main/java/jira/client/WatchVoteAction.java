/*
 * Turns watching or voting on or off for an issue with a single GET whose query depends on the
 * server version. Watch uses watch/unwatch when the 4.1 check passes and true/false otherwise;
 * vote always uses vote/unvote. A redirect to a browse URL makes the guard throw
 * JiraRuntimeException, which is swallowed as the success path. A returned page is checked for
 * error and access-denied pages. On 4.1 and later, reportErrors may then throw with messages
 * scraped from it.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;

import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

public class WatchVoteAction extends AbstractJiraClient {
  /**
   * Stateless guard shared by all instances.
   */
  private static final RedirectHandler REDIRECT_GUARD = new BrowseRedirectGuard();

  private final int issueId;
  private final boolean watch;
  private final boolean enable;

  public WatchVoteAction(AuthContext authContext, AuthRequest request, int issueId, boolean isWatchAction,
    boolean isEnable, AuthException existingAuthFailure)
  {
    super(authContext, request, true, existingAuthFailure);
    this.issueId = issueId;
    watch = isWatchAction;
    enable = isEnable;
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
    // token stays null in this method, so buildUrl emits no atl_token parameter.
    String token = null;
    String params;
    String tag;
    if(watch) {
      if(isVersionSupported("4.1", false, true)) {
        params = "&watch=" + (enable ? "watch" : "unwatch"); 
      } else {
        params = "&watch=" + (enable ? "true" : "false");
      }
      tag="watching";
    } else {
      params ="&vote=" + (enable ? "vote" : "unvote"); 
      tag = "voting";
    }
    // For example, enabling a watch on issue 42 with the 4.1 check passing gives
    // <base>/secure/VoteOrWatchIssue.jspa?id=42&watch=watch.
    String url = buildUrl(issueId, token);
    sendToggle(url + params, tag);
  }

  private String buildUrl(int id, String token) {
    String path = isVersionSupported("4.1", false, true) ? "VoteOrWatchIssue.jspa" : "ViewIssue.jspa";
    // A non-null token is placed before id as atl_token=token followed by an ampersand.
    return String.format("%s/secure/%s?%sid=%d", getBaseUrl(), path, token == null ? "" : "atl_token=" + token + "&", id);
  }

  private void sendToggle(String url, String tag) {
    HttpRequest request = requestTagged(url, true, tag);
    ClientSupport.addNoCheckHeader(request);
    request.setRedirectHandler(REDIRECT_GUARD);
    try {
      request.send();
      // Runs only when no browse redirect aborted the send.
      checkResponse(url, request, tag);
    } catch (JiraRuntimeException e) {
      // ignore
    }
  }

  /**
   * The document and access-denied checks may throw. Past them, a missing redirect is only logged,
   * and the call returns normally unless this 4.1 check passes and reportErrors throws.
   */
  private void checkResponse(String url, HttpRequest request, String tag) {
    Document doc = request.getDocument();
    ErrorPageDetector.checkDocument(doc, "[" + issueId + "]", "changeWatchVote");
    ErrorPageDetector.throwIfAccessDenied(doc.getRootElement(), tag, null);

    Log.warn("no redirect from " + tag + " [" + url + "]");
    if (isVersionSupported("4.1", false, false))
      reportErrors(doc);
  }

  /**
   * Acts only inside the main-content div, and returns quietly when that div is absent. Messages
   * come from li items under the nearest div above a bold ERRORS header, or else from divs with
   * class jira-error. If neither yields anything, the h2 heading is used. It then throws
   * JiraUploadException with them.
   */
  private void reportErrors(Document doc) {
    Element e = HtmlUtils.findElement(doc.getRootElement(), "div", "id", "main-content");
    if(e != null) {
      Element errorsIndicator = (Element) new ErrorsElementFilter(this).detect(HtmlUtils.childrenNamed(e, "b"));
      List errLis = null;
      if(errorsIndicator != null) {
        // <b>ERRORS</b>
        Element p = errorsIndicator.getParentElement();
        // The climb stops at main-content itself, so an ERRORS header with no div between leaves
        // no messages collected.
        while(p != e) {
          if("div".equalsIgnoreCase(Util.NN(p.getName()).trim())) {
            Iterator ii = HtmlUtils.childrenNamed(p, "li");
            while(ii.hasNext()) {
              Element li = (Element) ii.next();
              errLis = ErrorPageDetector.appendErrorMessage(errLis, li);
            }
            break;
          }
          p = p.getParentElement();
        }
      } else {
        // <div class="jira-error>...</div>
        Iterator ii = HtmlUtils.findElements(e, "div", "class", "jira-error", HtmlUtils.CLASS_MATCHER);
        if(ii != null) {
          while(ii.hasNext()) {
            Element err = (Element) ii.next();
            errLis = ErrorPageDetector.appendErrorMessage(errLis, err);
          }
        }
      }
      // The page heading serves as the message when neither error layout produced one.
      if(errLis == null)
        errLis = ErrorPageDetector.appendErrorMessage(errLis, HtmlUtils.findElement(e, "h2"));
      // Built from toString, so disabling a vote gives "Cannot unvote issue".
      String shortDescription = "Cannot " + this;
      throw new JiraUploadException(
        shortDescription + errLis,
        shortDescription,
        errLis == null ? null : StringUtil.implode(errLis, "\n"),
        ErrorCategory.GENERIC_UPDATE);
    }
  }

  /**
   * Examples: enabling a watch gives "watch issue", enabling a vote gives "vote for issue" and
   * disabling a watch gives "unwatch issue".
   */
  @Override
  public String toString() {
    return (enable ? "" : "un") + (watch ? "watch" : "vote") + (enable && !watch ? " for " : " ") + "issue";
  }
}
