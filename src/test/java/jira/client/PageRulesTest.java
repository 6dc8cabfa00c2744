/*
 * Checks the HTML page rules: detecting login, access-denied and missing-issue pages, collecting
 * form errors, and finding and filling forms. It also checks token and password masking, redirect
 * handling, and server path building. Pages are parsed with FormParser.parseHtml into JDOM
 * documents, so fragments without html or head elements also parse. Most checks then work on the
 * root element.
 */
package jira.client;

import static org.junit.Assert.*;

import org.apache.commons.httpclient.URI;
import org.jdom.Document;
import org.junit.Test;

public class PageRulesTest {
  private static Document page(String html) {
    return FormParser.parseHtml(html);
  }

  @Test
  public void detectsLoginPages() {
    // A Login Required title or a link to login.jsp marks a login page; an issue page with neither
    // is not one.
    assertTrue(ErrorPageDetector.isLoginPage(page("<html><head><title>Login Required</title></head><body></body></html>").getRootElement()));
    assertTrue(ErrorPageDetector.isLoginPage(page("<p>Please <a href=\"/jira/login.jsp?os_destination=x\">Log In</a></p>").getRootElement()));
    assertFalse(ErrorPageDetector.isLoginPage(page("<title>[#A-1] Bug</title><a href=\"/browse/A-1\">A-1</a>").getRootElement()));
  }

  @Test
  public void detectsAccessDeniedAndMissingIssues() {
    String denied = "<html><head><title>Access Denied - JIRA</title></head><body><p>It seems that you have tried to perform"
      + " an operation which you are not permitted to perform.</p></body></html>";
    try {
      ErrorPageDetector.throwIfAccessDenied(page(denied).getRootElement(), "edit", "A-1");
      fail();
    } catch (AccessDeniedException e) {
      // The short message joins the capitalized action with Access Denied, so edit gives "Edit
      // Access Denied".
      assertEquals("Edit Access Denied", e.getShortMessage());
    }
    // The title alone is not enough; the body text about an operation that is not permitted is
    // also needed.
    assertFalse(ErrorPageDetector.isAccessDeniedPage(page("<title>Access Denied</title><body><p>Other</p></body>").getRootElement()));
    assertTrue(ErrorPageDetector.isNotExistPage(page("<title>Issue Does Not Exist</title><body>x</body>")));
    // The plain "Issue Does Not Exist" title counts, but an issue title that only contains the
    // words does not.
    assertFalse(ErrorPageDetector.isNotExistPage(page("<title>[#A-1] does not exist sometimes</title><body>x</body>")));
  }

  @Test
  public void collectsFormErrors() {
    Document doc = page("<body><span class=\"errMsg\">  Bad \t  date </span><div class=\"field error\">Required</div></body>");
    // Whitespace runs in each message collapse to single spaces and ends are trimmed; errMsg spans
    // and error divs are both collected, in page order.
    assertEquals(java.util.Arrays.asList("Bad date", "Required"), ErrorPageDetector.collectErrorMessages(doc.getRootElement()));
  }

  @Test
  public void findsTheLoginForm() {
    // The first form has no password field and the second posts to QuickSearch, so only the third
    // is taken as the login form.
    String html = "<body><form action=\"/login.jsp\"><input name=\"os_username\"></form>"
      + "<form action=\"/secure/QuickSearch.jspa\"><input name=\"os_username\"><input type=password name=os_password></form>"
      + "<form method=post action=\"/login.jsp\"><input type=hidden name=atl_token value=t1>"
      + "<input name=os_username><input type=password name=os_password><input type=submit name=login value=Log&nbsp;In></form></body>";
    FormDescriptor form = FormParser.findDescriptor(page(html).getRootElement(), new LoginFormFilter(null));
    assertNotNull(form);
    FormParams params = FormParams.fromList(form.getFields());
    assertEquals("t1", params.get("atl_token"));
    assertTrue(params.has("os_password"));
    // Hidden inputs such as atl_token are kept among the fields, but the submit button's name is
    // not.
    assertFalse(params.has("login"));
  }

  @Test
  public void fillsHtmlForms() {
    String html = "<body><form action=\"EditIssue.jspa\"><input type=hidden name=id value=42>"
      + "<select name=priority><option value=1>High<option value=2 selected>Low</select>"
      + "<input type=checkbox name=notify value=yes><textarea name=description>a &amp; b</textarea></form></body>";
    Form form = Form.findByAction(page(html), "EditIssue.jspa", false);
    assertEquals("42", form.getField("id"));
    // The option marked selected gives the value 2, not the first option.
    assertEquals("2", form.getField("priority"));
    // Entity references in the textarea are decoded, so a &amp; b reads a & b.
    assertEquals("a & b", form.getField("description"));
    // An unchecked checkbox has no values.
    assertTrue(form.getFieldValues("notify").isEmpty());
    form.setField("priority", "1");
    assertEquals("1", form.getField("priority"));
    assertNull(Form.findByAction(page(html), "CreateIssue.jspa", false));
  }

  @Test
  public void cookieAndPasswordRules() {
    // Only the atl_token pair is removed; the ampersand that followed it stays.
    assertEquals("/secure/Dash.jspa?&id=1", AuthCookieGuard.stripAtlToken("/secure/Dash.jspa?atl_token=A1-b_2&id=1"));
    assertFalse(AuthCookieGuard.GARBLE_ENABLED);
    // The password value becomes three stars, and the other parameters are kept.
    assertEquals("os_username=u&os_password=***&x=1", PasswordMasker.INSTANCE.mask("os_username=u&os_password=secret&x=1"));
  }

  @Test
  public void redirectRules() throws Exception {
    DecoratorParamFixer fixer = new DecoratorParamFixer();
    // The fixer inserts the missing ampersand before decorator=none; a URI without that parameter
    // gives null, meaning the redirect is left unchanged.
    assertEquals("http://h/browse/A-1?rc=1&decorator=none",
      fixer.redirect(null, new URI("http://h/browse/A-1?rc=1decorator=none", true)).getEscapedURI());
    assertNull(fixer.redirect(null, new URI("http://h/browse/A-1", true)));
    String[] key = new String[1];
    // The capture stores the key from a browse path into the one-element array.
    new BrowseRedirectCapture(null, key).redirect(null, new URI("http://h/jira/browse/NEW-12?rc=1", true));
    assertEquals("NEW-12", key[0]);
    try {
      // A redirect to the session timeout page throws LoginRequiredException.
      new SessionTimeoutRedirect(null).redirect(null, new URI("http://h/SessionTimeoutMessage.jspa", true));
      fail();
    } catch (LoginRequiredException e) {
      // expected
    }
    // the login check follows a redirect that carries a query; only the login page is a logout
    LoginRedirectDetector login = new LoginRedirectDetector();
    URI profile = new URI("http://h/secure/ViewProfile.jspa?name=admin", true);
    // A redirect that is not to the login page returns the very same URI object and does not mark
    // a logout.
    assertSame(profile, login.redirect(null, profile));
    assertFalse(login.isLoggedOut());
  }

  @Test
  public void serverUrlIsOneValue() {
    AuthContext context = new AuthContext("http://h/jira", new Credentials(true, null, null), null, null);
    // SERVER_URL and BASE_URL both read back the address passed to the constructor.
    assertEquals("http://h/jira", context.getAttribute(AttributeKeys.SERVER_URL));
    assertEquals("http://h/jira", context.get(AttributeKeys.BASE_URL));
    // The context is not active right after construction.
    assertFalse(context.isActive());
    assertEquals("http://h/jira/secure/IssueNavigator.jspa", ClientSupport.navigatorPath("http://h/jira"));
    // The issue XML path uses the key twice, once as the folder and once as the file name.
    assertEquals("/si/jira.issueviews:issue-xml/A-1/A-1.xml", ClientSupport.issueXmlPath("A-1"));
  }
}
