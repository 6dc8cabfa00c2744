/*
 * Base client that talks to a JIRA server over HTTP through one HttpRequester, built at
 * construction and reused by every request. Subclasses supply loadContent and loadExtra, which
 * load() runs in that order before reporting the outcome to the requester. Single issues are
 * fetched as an XML feed. HTML error pages found in the response are turned into typed exceptions,
 * and there is a fallback lookup when the issue key has moved. The server version is scraped from
 * the projects page and cached in the connection's attribute store, with a flag that stops
 * repeated failed lookups.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Failure;
import org.almworks.util.Log;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.jdom.Document;
import org.jdom.Element;

abstract class AbstractJiraClient extends JiraTaskBase {
  /**
   * Stateless redirect handler shared by all clients; fetchIssue installs it on each issue
   * request.
   */
  private static final DecoratorParamFixer decoratorFix = new DecoratorParamFixer();
  /**
   * Matches an escaped redirect target ending in /browse/<key>?rc=1 and captures the key in group
   * 1. It is package-visible so BrowseRedirectCapture can use it.
   */
  static final Pattern browsePattern = Pattern.compile("/browse/(" + IssueKeyPatterns.KEY_PATTERN_STRING + ")\\?rc\\=1$");

  private final HttpRequester requester;

  public AbstractJiraClient(AuthContext context, AuthRequest authRequest, boolean userRequest) {
    this(context, authRequest, userRequest, null);
  }

  public AbstractJiraClient(
      AuthContext context, AuthRequest authRequest, boolean userRequest, AuthException savedException) {
    this(context, authRequest, userRequest, savedException, true);
  }

  /**
   * The shorter constructors end here with savedException null and useAuth true. The requester is
   * built from the HTTP context the base class sets up, so it must come after super.
   */
  public AbstractJiraClient(AuthContext context, AuthRequest authRequest, boolean userRequest,
    AuthException savedException, boolean useAuth)
  {
    super(context, authRequest, userRequest, savedException);
    requester = new HttpRequester(getHttpContext(), useAuth);
  }

  protected final RemoteLoader getRequester() {
    return requester;
  }

  public HttpRequest request(String uri, boolean signed) {
    return requester.fetch(uri, signed);
  }

  public HttpRequest requestTagged(String uri, boolean signed, String tag) {
    return requester.fetch(uri, signed, tag);
  }

  /**
   * Runs loadContent, then loadExtra. An AuthException is remembered and rethrown, other runtime
   * exceptions are rethrown as they are, and checked ones are wrapped in Failure. onLoadFinished
   * always runs and receives the AuthException, or null for any other outcome. An error it throws
   * is only logged, so it cannot replace the original exception.
   */
  @Override
  public final void load() {
    AuthException exception = null;
    try {
      loadContent();
      loadExtra();
    } catch (Exception e) {
      if (e instanceof AuthException) {
        exception = (AuthException) e;
        throw (AuthException) e;
      }
      if (e instanceof RuntimeException)
        throw (RuntimeException) e;
      throw new Failure(e);
    } finally {
      try {
        onLoadFinished(exception);
      } catch (Exception e) {
        Log.error(e);
      }
    }
  }

  protected abstract void loadContent();

  /**
   * Passes the load outcome, possibly null, to the requester. fetchIssue also calls this with null
   * after each issue fetch.
   */
  protected synchronized void onLoadFinished(AuthException exception) {
    requester.handleError(exception);
  }

  protected abstract void loadExtra();

  public String getDashboardUrl() {
    return getBaseUrl() + "/secure/Dashboard.jspa";
  }

  protected String getApiUrl() {
    return ClientSupport.navigatorPath(getBaseUrl());
  }

  protected String getPortalUrl() {
    return ClientSupport.searchRequestXmlPath(getBaseUrl());
  }

  /**
   * Tries the key directly. If that reports a missing issue and the server is 3.7 or later (or its
   * version is unknown, since returnOnMissing is true), it asks the browse page where the key
   * redirects and retries once with that key. When no new key is found, the original FormException
   * is thrown.
   */
  protected IssueData getIssue(String key, String tag) throws FormException {
    try {
      return fetchIssue(key, tag);
    } catch (FormException e) {
      // the issue may have been moved to another key
      if (isVersionSupported("3.7", true, true)) {
        String key2 = findMovedKey(key, tag);
        if (key2 != null)
          return fetchIssue(key2, tag);
      }
      throw e;
    }
  }

  /**
   * Looks for the key an issue was moved to, taken from the redirect of its browse url.
   */
  private String findMovedKey(String key, String tag) {
    // The browse request uses the tag checkMoved, or checkMoved.<tag> when a tag is given; for
    // example, tag sync gives checkMoved.sync.
    String borrowed = IssueKeys.buildBrowseUrl(getBaseUrl(), key);
    HttpRequest request = requester.fetch(borrowed, true, "checkMoved" + (tag == null ? "" : "." + tag));
    final String[] capturedKey = new String[1];
    // The handler writes the key from a matching redirect into the one-element array. The key
    // stays null when no redirect matches, and an AuthException during execute is only logged, so
    // the method then returns null.
    request.setRedirectHandler(new BrowseRedirectCapture(this, capturedKey));
    try {
      request.execute();
    } catch (AuthException e) {
      Log.debug("cannot check if key moved", e);
    }
    return capturedKey[0];
  }

  /**
   * Fetches the issue's XML view and parses the first feed item. A missing issue becomes
   * FormException whether it shows up as a not-exist page in XML or HTML, as HTTP 404, or as a
   * feed with no items. Login and access-denied HTML pages become their own exceptions.
   */
  private IssueData fetchIssue(String key, String tag) throws FormException {
    String url = getBaseUrl() + ClientSupport.issueXmlPath(key);
    HttpRequest request = requester.fetch(url, true, tag);
    Document document;
    try {
      // Rewrites redirect targets whose decorator parameter lacks its separating ampersand.
      request.setRedirectHandler(decoratorFix);
      try {
        request.execute();
        try {
          document = request.getDocument();
          if (ErrorPageDetector.isNotExistPage(document))
            throw new FormException();
        } catch (XmlResponseException e) {
          // the response is not the expected xml; inspect it as an html page
          Document errorPage = request.getHtmlDocument();
          if (ErrorPageDetector.isNotExistPage(errorPage))
            throw new FormException();
          if (ErrorPageDetector.isLoginPage(errorPage.getRootElement()))
            throw new LoginRequiredException();
          if (ErrorPageDetector.isAccessDeniedPage(errorPage.getRootElement()))
            throw new AccessDeniedException("Issue", null);
          throw e;
        }
      } catch (HttpStatusException e) {
        // Only 404 maps to a missing issue; other status codes propagate unchanged.
        if (e.getStatusCode() == 404)
          throw new FormException();
        throw e;
      }

      Iterator items = RssItemParser.getItems(document, url);
      if (!items.hasNext()) {
        String s = HtmlUtils.toXmlString(document.getRootElement());
        Log.warn("no such issue (probably a jira bug):\n" + s + "\n");
        throw new FormException();
      }
      Locale locale = RssItemParser.parseLocale(document.getRootElement());
      return RssItemParser.parseIssue((Element) items.next(), locale, url, getBaseUrl());
    } finally {
      // Runs on success and on every exception, so each issue fetch, including the retry in
      // getIssue, reports a null outcome to the requester.
      onLoadFinished(null);
    }
  }

  /**
   * Returns returnOnMissing when no version is known or the lookup throws AuthException. Otherwise
   * it asks JiraVersion.isAtLeast, passing returnOnMissing along.
   */
  public boolean isVersionAtLeast(String version, boolean returnOnMissing, boolean authRequired) {
    try {
      JiraVersion v = getVersionInfo(authRequired);
      return v == null ? returnOnMissing : v.isAtLeast(version, returnOnMissing);
    } catch (AuthException e) {
      Log.debug("cannot check version", e);
      return returnOnMissing;
    }
  }

  /**
   * Same lookup and fallbacks as isVersionAtLeast. getIssue calls it with returnOnMissing true, so
   * an unknown version still allows the moved-key check.
   */
  public boolean isVersionSupported(String version, boolean returnOnMissing, boolean authRequired) {
    try {
      JiraVersion v = getVersionInfo(authRequired);
      return v == null ? returnOnMissing : v.isAtLeast(version, returnOnMissing);
    } catch (AuthException e) {
      Log.debug("cannot check version", e);
      return returnOnMissing;
    }
  }

  protected final JiraVersion getVersionInfo(boolean authRequired) {
    return loadVersionInfo(authRequired);
  }

  /**
   * Looks up the form posting to CreateIssue.jspa. If it is absent, the access-denied and login
   * checks run first so the caller gets the more specific exception; FormNotFoundException is the
   * last resort.
   */
  public static Form findCreateIssueForm(Document document, String message) {
    Form form = Form.findByAction(document, "CreateIssue.jspa", true);
    if (form == null) {
      ErrorPageDetector.throwIfAccessDenied(document.getRootElement(), message, "cannot understand create issue page");
      ErrorPageDetector.throwIfLoginRequired(document.getRootElement());
      throw new FormNotFoundException("no create issue form");
    }
    return form;
  }

  /**
   * A cached version wins. With no cached version and authRequired false, it returns null without
   * any request. Otherwise the VERSION_UNAVAILABLE flag returns null after an earlier failure. A
   * fresh lookup that yields no ServerInfo sets the flag, and one that yields a version caches it
   * and clears the flag. If a ServerInfo gives no version, nothing is stored, so the next call
   * tries again.
   */
  protected final JiraVersion loadVersionInfo(boolean authRequired) {
    AttributeStore attributeStore = getConnection().getAttributeStore();
    JiraVersion version = attributeStore.get(AttributeKeys.VERSION);
    if (version == null && authRequired) {
      Boolean unavailable = attributeStore.get(AttributeKeys.VERSION_UNAVAILABLE);
      if (unavailable != null && unavailable) {
        // already tried get version info and failed
        return null;
      }
      ServerInfo serverInfo = getServerInfo(null);
      if (serverInfo == null) {
        attributeStore.put(AttributeKeys.VERSION_UNAVAILABLE, true);
      } else {
        version = JiraVersion.fromServerInfo(serverInfo);
        if (version != null) {
          attributeStore.put(AttributeKeys.VERSION, version);
          attributeStore.put(AttributeKeys.VERSION_UNAVAILABLE, false);
        }
      }
    }
    return version;
  }

  /**
   * Group 1 is the version (single-digit parts, optional -beta suffix) and group 4 is the build
   * after '#'. For example, text exactly Atlassian JIRA (v4.0.2#472) gives 4.0.2 and 472.
   */
  private static final Pattern versionPattern = Pattern.compile("^Atlassian JIRA\\s*\\(v(\\d(\\.\\d)*(-beta\\d*)?)[^(]*\\#(\\d+[^(]*)\\)");

  /**
   * Reads server details from the projects page, fetching it when null. Sources are tried in
   * priority order. First is a poweredbymessage span, or a link's parent text starting with
   * Powered by, matched whole against EDITION_PATTERN for edition, version and build. Next is text
   * containing Atlassian JIRA and (v4, cut between the parenthesis and ')'. Last is the first
   * versionPattern match. Returns null when none applies.
   */
  protected final ServerInfo getServerInfo(Document projectsPage) {
    String base = getBaseUrl();
    if (projectsPage == null) {
      projectsPage = fetchProjectsPage(base, requester);
    }
    if (projectsPage == null) return null;

    Element root = projectsPage.getRootElement();
    String poweredBy = findPoweredByMessage(root);
    String messageWithVersion = null;
    Matcher versionMatcher = null;
    if (poweredBy == null) {
      // try to find message in another element
      Iterator jiraLinks = HtmlUtils.iterateElements(root, "a");
      // Scanning stops after the iteration that finds a Powered by text; that iteration still
      // records the other two candidates.
      while (jiraLinks.hasNext() && poweredBy == null) {
        Element linkEl = (Element) jiraLinks.next();
        String href = HtmlUtils.attribute(linkEl, "href", "", false).trim();
        // Only links whose href starts with the fixed site prefix are inspected, and the text
        // examined is that of their parent element.
        if (href.startsWith("http://www.atlassian.com")) {
          String potential = HtmlUtils.getText(linkEl.getParentElement());
          if (potential.startsWith("Powered by")) {
            // found powered by
            poweredBy = potential;
          }
          if (potential.contains("Atlassian JIRA") && potential.contains("(v4")) {
            messageWithVersion = potential;
          }
          Matcher matcher = versionPattern.matcher(potential);
          if (matcher.find()) {
            // When a second link matches, it is logged and the first match is kept.
            if (versionMatcher != null) {
              DebugLog.log("Two version strings", versionMatcher.group(), matcher.group());
              continue;
            }
            versionMatcher = matcher;
          }
        }
      }
    }

    ServerInfo serverInfo = null;
    if (poweredBy != null) {
      Matcher matcher = MetaDataLoader.EDITION_PATTERN.matcher(poweredBy);
      // matches() needs the whole text to fit the pattern; if it does not, the other two sources
      // are tried.
      if (matcher.matches()) {
        // [0] = whole
        // [1] = edition
        // [2] = server version
        // [3] = build number
        ServerInfoKeys keys = new ServerInfoKeys();
        keys.put(ServerInfoKeys.baseUrl, base);
        keys.put(ServerInfoKeys.edition, matcher.group(1));
        keys.put(ServerInfoKeys.serverVersion, matcher.group(2));
        keys.put(ServerInfoKeys.buildNumber, matcher.group(3));
        serverInfo = new ServerInfo(ServerInfoType.SERVER_INFO);
        serverInfo.setKeys(keys);
      }
    }
    if (serverInfo == null && messageWithVersion != null) {
      // try to extract version from "(v4..." string
      int versionStart = messageWithVersion.indexOf("(v4");
      if (versionStart >= 0) {
        // The version is the text after '(' up to the next ')'. For example, Atlassian JIRA
        // (v4.1#500) yields v4.1#500, keeping the leading v; no edition or build is set.
        int versionEnd = messageWithVersion.indexOf(')', versionStart);
        if (versionEnd > versionStart + 1) {
          ServerInfoKeys keys = new ServerInfoKeys();
          keys.put(ServerInfoKeys.baseUrl, base);
          keys.put(ServerInfoKeys.serverVersion, new String(messageWithVersion.substring(versionStart + 1, versionEnd)));
          serverInfo = new ServerInfo(ServerInfoType.SERVER_INFO);
          serverInfo.setKeys(keys);
        }
      }
    }
    if (serverInfo == null && versionMatcher != null) {
      ServerInfoKeys keys = new ServerInfoKeys();
      keys.put(ServerInfoKeys.baseUrl, base);
      keys.put(ServerInfoKeys.serverVersion, versionMatcher.group(1));
      keys.put(ServerInfoKeys.buildNumber, versionMatcher.group(4));
      serverInfo = new ServerInfo(ServerInfoType.SERVER_INFO);
      serverInfo.setKeys(keys);
    }
    return serverInfo;
  }

  /**
   * Takes the server's display title from a single ajs-app-title meta tag, or else from the alt
   * text of a logo image that appears in the page title. Returns null when neither is found.
   */
  protected static final ServerInfo getServerTitle(Document mainPage) {
    Element root = mainPage.getRootElement();
    String title = findAppTitle(root);
    if (title == null) {
      title = findTitleFromLogo(root);
    }
    if (title == null) return null;
    ServerInfo serverInfo = new ServerInfo(ServerInfoType.SERVER_TITLE);
    serverInfo.getKeys().put(IssueKeyGroup.nameKey, title);
    return serverInfo;
  }

  private static String findAppTitle(Element root) {
    List<Element> elements = HtmlUtils.findElementsByAttribute(root, "meta", "name", "ajs-app-title");
    // Zero or several such meta tags count as no title.
    if (elements.size() == 1) {
      return HtmlUtils.attribute(elements.get(0), "content", null, true);
    }
    return null;
  }

  private static String findTitleFromLogo(Element root) {
    Element titleEl = HtmlUtils.findElement(root, "title");
    if (titleEl != null) {
      String text = HtmlUtils.getNormalizedText(titleEl);
      List<Element> imgs = HtmlUtils.findElementsByAttribute(root, "img", "class", "logo");
      // The first logo whose alt text occurs in the normalized title wins; for example, title
      // "Issues - Team Tracker" with alt "Team Tracker" returns "Team Tracker".
      for (Element img : imgs) {
        String alt = HtmlUtils.attribute(img, "alt", null, true);
        if (alt != null && text.contains(alt)) return alt;
      }
    }
    return null;
  }

  private static String findPoweredByMessage(Element root) {
    Element poweredByEl = HtmlUtils.findElementByAttribute(root, "span", "class", "poweredbymessage");
    if (poweredByEl == null) return null;
    return HtmlUtils.getText(poweredByEl);
  }

  /**
   * Requests the projects browse page with signing on and parses it as HTML. getServerInfo uses it
   * when no page is supplied.
   */
  public static Document fetchProjectsPage(String base, RemoteLoader requester) {
    return requester.fetch(base + "/secure/BrowseProjects.jspa", true).execute().getHtmlDocument();
  }

  /**
   * Resolves the form's action against the URI of the request that produced the page. For example,
   * action CreateIssue.jspa on a page from /secure/Foo.jspa gives /secure/CreateIssue.jspa.
   * Returns null when there is no action, when the action is relative and there is no request URI,
   * or when the action is not a valid URI (which is logged).
   */
  protected static String getFormActionUrl(FormDescriptor formDescriptor, HttpRequest request) {
    String action = HtmlUtils.attribute(formDescriptor.getElement(), "action", null, true);
    if (action == null)
      return null;
    try {
      URI url = new URI(action, false);
      URI abs = null;
      if (url.isAbsoluteURI())
        abs = url;
      else {
        URI requestURI = request.getUri();
        if (requestURI != null)
          abs = new URI(requestURI, url);
      }
      return abs != null ? abs.getEscapedURI() : null;
    } catch (URIException e) {
      Log.warn("invalid action", e);
      return null;
    }
  }

  /**
   * Tries to reload issue after successful submit.
   */
  protected void loadAfterUpload(String issueKey, IssueLoadListener listener, String operation) {
    // The listener is notified in every case, with null data when the reload failed. Auth and form
    // errors are logged and swallowed; other exceptions still propagate after the notification.
    IssueData data = null;
    try {
      // The reload is tagged <operation>.postLoad, for example edit.postLoad.
      data = getIssue(issueKey, operation + ".postLoad");
    } catch (AuthException e) {
      Log.error("Cannot load issue after successful upload operation '" + operation + "'", e);
    } catch (FormException e) {
      Log.error("Cannot load issue after successful upload operation '" + operation + "'", e);
    } finally {
      listener.onChange(issueKey, data);
    }
  }
}
