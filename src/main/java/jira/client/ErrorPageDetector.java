/*
 * Inspects HTML pages returned by JIRA to spot login prompts, missing issues, access-denied pages
 * and inline form errors. It either reports them as booleans or throws the matching exception.
 * Detection relies on page titles, link targets, known paragraph text and error container classes,
 * so a match is heuristic. checkDocument chains the checks in a fixed order. For downloaded
 * attachments, small HTML files are parsed through an HttpRequest built on the file so that the
 * same page checks apply.
 */
package jira.client;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.StringUtil;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

public class ErrorPageDetector {
  /**
   * Throws LoginRequiredException when the page looks like a login prompt; otherwise it returns
   * quietly.
   */
  public static void throwIfLoginRequired(Element root) {
    if(isLoginPage(root)) {
      throw new LoginRequiredException();
    }
  }

  public static boolean isLoginPage(Element root) {
    Element title = HtmlUtils.findFirst(root, "title");
    if(title != null) {
      // Lower-casing with Locale.US keeps the comparison stable under locales with special casing
      // rules.
      String s = HtmlUtils.getText(title).toLowerCase(Locale.US);
      if("login required".equals(s) || s.startsWith("your session has timed out")) {
        return true;
      }
    }
    // Links without an href are skipped. Any link to a signup page counts as a login page. A link
    // only counts when its text is "login" or "log in" and it points to the dashboard with a query
    // or to login.jsp.
    for(Iterator it = HtmlUtils.iterateElements(root, "a"); it.hasNext();) {
      Element link = (Element) it.next();
      String href = HtmlUtils.getAttribute(link, "href", null, true);
      if(href == null) {
        continue;
      }
      String text = HtmlUtils.getText(link);
      if(href.indexOf("/Signup") >= 0) {
        return true;
      }
      if(("login".equalsIgnoreCase(text) || "log in".equalsIgnoreCase(text))
        && (href.indexOf("/secure/Dashboard.jspa?") >= 0 || href.indexOf("login.jsp") >= 0))
      {
        return true;
      }
    }
    // Session timeouts can also appear as a list item inside an errorArea div, not only in the
    // title.
    for(Iterator i = HtmlUtils.iterateWithAttribute(root, "div", "class", "errorArea"); i.hasNext();) {
      Element errorArea = (Element) i.next();
      for(Iterator j = HtmlUtils.iterateElements(errorArea, "li"); j.hasNext();) {
        Element li = (Element) j.next();
        if(li.getTextTrim().toLowerCase(Locale.US).startsWith("your session timed out")) {
          return true;
        }
      }
    }
    return false;
  }

  private static final String ACCESS_DENIED_MESSAGE = "It seems that you have tried to perform an operation which you are not permitted to perform.";

  /**
   * Matches titles of ordinary issue pages, such as "[#ABC-12] summary text", so a summary that
   * happens to contain "not exist" is not taken for an error page.
   */
  private static final Pattern ISSUE_TITLE_PATTERN = Pattern.compile("^\\[\\#\\S*-\\d+\\]\\s.*");

  public static boolean isNotExistPage(Document document) {
    Element root = document.getRootElement();

    Element body = HtmlUtils.findFirst(root , "body"); 
    // Without a body there is nothing to judge, so the page is not treated as a missing-issue
    // page.
    if(body == null) {
      return false;
    }
    
    Element title = HtmlUtils.findFirst(root , "title");
    if(title != null) {
      String s = HtmlUtils.getText(title);
      s = Util.upper(s);
      // Util.upper may return null, hence the guard. Example: the title "ISSUE DOES NOT EXIST"
      // fails the pattern and contains the phrase, so the method returns true.
      if(s != null && !ISSUE_TITLE_PATTERN.matcher(s).matches() && s.contains("NOT EXIST")) {
        return true;
      }
    }

    // the error text may sit inside a <font> element; check the text of its parent
    for(Iterator i = HtmlUtils.iterateElements(root, "font"); i.hasNext();) {
      Element font = (Element) i.next();
      Element container = font.getParentElement();
      if (Util.upper(HtmlUtils.getText(container)).contains("NOT EXIST")) {
        return true;
      }
    }

    return false;
  }

  /**
   * This method is not always accurate, as it tries to detect Access Denied page, not Access Denied error.  
   */
  public static void throwIfAccessDenied(Element root, String operation, String issueKey) {
    if(isAccessDeniedPage(root)) {
      throw new AccessDeniedException(operation, issueKey);
    }
  }

  /**
   * All conditions must hold: the head title starts with "access denied" or "permission
   * violation", and some body paragraph has exactly the known denial sentence. Any missing part
   * returns false.
   */
  public static boolean isAccessDeniedPage(Element root) {
    if (root == null)
      return false;

    Element head = HtmlUtils.findFirst(root, "head");
    if (head == null)
      return false;

    String title = HtmlUtils.getChildText(head, "title");
    if (title == null)
      return false;

    title = Util.lower(title);
    if (!title.startsWith("access denied") && !title.startsWith("permission violation"))
      return false;
    
    Element body = HtmlUtils.findFirst(root, "body");
    if (body == null)
      return false;

    for (Iterator it = HtmlUtils.iterateElements(body, "p"); it.hasNext();) {
      Element elem = (Element) it.next();
      String text = HtmlUtils.getText(elem);
      if (ACCESS_DENIED_MESSAGE.equals(text))
        return true;
    }

    return false;
  }

  public static String detectAttachmentError(String attachmentUrl, File savedLocation, String contentType) {
    // A null content type is still inspected; any declared type other than text/html is treated as
    // a real attachment.
    if (contentType != null && !"text/html".equalsIgnoreCase(contentType)) {
      return null;
    }
    if (savedLocation.exists() && savedLocation.isFile()) {
      // Files above 100,000 bytes are assumed to be real content and are not parsed.
      if (savedLocation.length() > 100 * 1000)
        return null;
      Document doc = loadDocument(savedLocation);
      if (doc == null)
        return null;
      Element root = doc.getRootElement();
      // A login page throws instead of returning a message, so the caller sees an authentication
      // failure rather than an attachment error.
      throwIfLoginRequired(root);
      if (isAccessDeniedPage(root))
        return "Access Denied";
      return null;
    } else {
      Log.warn("downloaded attachment not found: " + savedLocation);
      return null;
    }
  }

  private static Document loadDocument(File file) {
    // the only purpose for this HttpClient creation is to load the file
    final HttpClientProvider client = new HttpClientProvider(ConnectionSettings.DEFAULT, ClientOptions.DEFAULT);
    // The file is wrapped in a request so it can be parsed by the same document loader used for
    // HTTP responses.
    final HttpRequest req = new HttpRequest(client, file);
    try {
      try {
        req.execute();
      } catch (AuthException e) {
        Log.warn("cannot load downloaded attachment: " + file);
        return null;
      }
      try {
        return req.getDocument();
      } catch (AuthException e) {
        return null;
      }
    } finally {
      // Released in finally so the request's resources are freed on every return path, including
      // the null returns.
      req.release();
    }
  }

  /**
   * The checks run in this order: missing issue, then access denied, then login page. A page
   * matching several checks raises the first. The issue key is passed as null to the access-denied
   * check.
   */
  static void checkDocument(Document document, String issueKey, String operation) {
    // if issue does not exist, throws SpoiledKeyException
    if(isNotExistPage(document)) {
      throw new SpoiledKeyException(issueKey);
    }
    // if accesses denied for the issue, throws AccessDeniedException
    Element root = document.getRootElement();
    throwIfAccessDenied(root, operation, null);
    // if a login page is shown, throws LoginRequiredException
    throwIfLoginRequired(root);
  }

  /**
   * The joined messages serve as both the exception message and its details, and text becomes the
   * title. The method returns normally when no messages are found.
   */
  public static void throwIfErrorMessages(Element root, String text) {
    List messages = collectErrorMessages(root);
    if(!messages.isEmpty()) {
      String details = StringUtil.implode(messages, StringUtil.LOCAL_LINE_SEPARATOR);
      throw new JiraUploadException(details, text, details, ErrorCategory.GENERIC_UPDATE);
    }
  }

  /**
   * Gathers text from four kinds of error containers in a fixed order: errMsg spans, list items in
   * errorArea divs, then divs whose class tokens include "error" or "error-description". The list
   * is created lazily, and an empty list is returned when nothing is found.
   */
  public static List collectErrorMessages(Element root) {
    List result = null;
    for(Iterator i = HtmlUtils.iterateWithAttribute(root, "span", "class", "errMsg"); i.hasNext();) {
      result = appendErrorMessage(result, (Element) i.next());
    }
    for(Iterator i = HtmlUtils.iterateWithAttribute(root, "div", "class", "errorArea"); i.hasNext();) {
      Element errorArea = (Element) i.next();
      for(Iterator j = HtmlUtils.iterateElements(errorArea, "li"); j.hasNext();) {
        result = appendErrorMessage(result, (Element) j.next());
      }
    }
    for(Iterator i = HtmlUtils.iterateMatching(root, "div", "class", "error", HtmlUtils.TOKEN_MATCH); i.hasNext();) {
      result = appendErrorMessage(result, (Element) i.next());
    }
    for(Iterator i = HtmlUtils.iterateMatching(root, "div", "class", "error-description", HtmlUtils.TOKEN_MATCH); i.hasNext();) {
      result = appendErrorMessage(result, (Element) i.next());
    }
    return result == null ? Collections15.emptyList() : result;
  }

  static List appendErrorMessage(List list, Element element) {
    String s = HtmlUtils.getText(element);
    // Elements with empty text are skipped, so they never add blank entries.
    if(!s.isEmpty()) {
      if(list == null) {
        list = Collections15.arrayList();
      }
      list.add(normalizeMessage(s));
    }
    return list;
  }

  /**
   * Trims each line, drops blank lines and collapses inner whitespace. For example, "  Bad   value
   * \n\n try again " becomes "Bad value" and "try again" joined by the local line separator.
   */
  private static String normalizeMessage(String major) {
    List lines = Collections15.arrayList();
    for(String line : major.split("\\r?\\n")) {
      line = line.trim();
      if(!line.isEmpty()) {
        line = line.replaceAll("\\s+", " ");
        lines.add(line);
      }
    }
    return StringUtil.implode(lines, StringUtil.LOCAL_LINE_SEPARATOR);
  }
}
