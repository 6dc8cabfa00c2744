/*
 * Logs a user in to the server. First it clears cookies and reads credentials from the context.
 * Then it tries a JSON POST to the REST session resource. When restLogin returns false, it falls
 * back to the form login: fetch login.jsp, find and fill the login form, post it, then verify the
 * resulting page. Two settings switch off the REST attempt or the fallback. The loginUrl field
 * carries the form's action from readLoginForm to postLoginForm, so those calls must run in that
 * order.
 */
package jira.client;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.jdom.Document;
import org.jdom.Element;
import org.json.simple.JSONObject;

class LoginAction extends AbstractJiraClient {
  /**
   * Both settings are read once, when the class is loaded.
   */
  public static final boolean restLoginDisabled =
      Settings.getBoolean("jira.disable.rest.login");
  public static final boolean restFallbackDisabled =
      Settings.getBoolean("jira.disable.rest.login.fallback");

  public static final String SESSION_PATH = "/rest/auth/1/session";

  private static final String USERNAME_PARAM = "os_username";
  private static final String PASSWORD_PARAM = "os_password";
  private static final String COOKIE_PARAM = "os_cookie";
  private static final String TRUE_VALUE = "true";
  private static final String DESTINATION_PARAM = "os_destination";
  private static final String SECURE_PATH = "/secure/";
  private static final String VIEW_PREFERENCES_PATH = "/secure/ViewUserPreferences.jspa";

  /**
   * Null until readLoginForm finds a login form with a usable action; postLoginForm uses
   * /login.jsp while it is null.
   */
  private String loginUrl;


  public LoginAction(AuthContext context, AuthRequest state) {
    super(context, state, false, null, false);
  }

  @Override
  protected void loadContent() {
  }

  @Override
  public void loadExtra() {
    // Dropping existing cookies means no earlier session carries into this login attempt.
    getConnection().getHttpClient().getState().clearCookies();
    Credentials credentials = readCredentials();
    String username = credentials.getUsername();
    String password = credentials.getPassword();

    // Missing username or password stops before any request is sent.
    if (username == null || password == null)
      throw new LoginRequiredException();

    // The form-based path runs only when the REST attempt did not complete the login.
    if (!restLogin(username, password)) {
      verifyLogin(postLoginForm(readLoginForm(username, password)));
    }
  }

  // returns whether login init should be considered complete after the call
  private boolean restLogin(String username, String password) {
    // With REST login disabled, the form login is always used.
    if (restLoginDisabled)
      return false;
    // Only logs; the REST attempt proceeds on older servers too.
    warnIfOldJira();
    HttpRequest request = requestTagged(getBaseUrl() + SESSION_PATH, false, "rest.auth.session");
    request.setHeader("Accept", "application/json");
    final JSONObject data = new JSONObject();
    data.put("username", username);
    data.put("password", password);
    request.setJson(true);
    try {
      // Any return without exception counts as success; the response body is not inspected.
      request.post(null, new StringRequestEntity(data.toJSONString(), "application/json", "UTF-8"));
      return true;
    } catch (AuthException e) {
      boolean unconditionalFallback = false;
      if (e instanceof HttpStatusException) {
        int status = ((HttpStatusException) e).getStatusCode();
        Log.warn("REST auth: HTTP status code " + status);
        if (status == HttpStatus.SC_UNAUTHORIZED)
          throw new IncorrectCredentialsException("invalid credentials");
        if (status == HttpStatus.SC_FORBIDDEN)
          throw new IncorrectCredentialsException("login denied, possibly due to a CAPTCHA requirement. Please try to relogin using the web interface.");
        unconditionalFallback = true;
      }
      if (e instanceof IncorrectCredentialsException || unconditionalFallback) {
        if (restFallbackDisabled)
          throw e;
        Log.warn("authentication with REST failed, falling back to form-based (" + e + ")");
        return false;
      }
      Log.warn("cannot authenticate with REST (" + e + ")");
      return false;
    } catch (UnsupportedEncodingException e) {
      Log.error("Can't send POST request to auth REST API: no UTF-8", e);
      if (restFallbackDisabled)
        throw new IncorrectCredentialsException("Java used to run this instance of JIRA Client does not recognize UTF-8 encoding");
      else
        return false;
    }
  }

  private void warnIfOldJira() {
    if (!isVersionSupported("4.2", false, false))
      Log.warn("JIRA seems to be older than 4.2, trying to login via REST API anyway");
  }

  /**
   * Incomplete credentials fail an assertion when assertions are on, and otherwise throw
   * LoginRequiredException.
   */
  private Credentials readCredentials() {
    Credentials credentials = getContext().getAttribute(AttributeKeys.CREDENTIALS);
    if (credentials.isIncomplete()) {
      assert false : credentials;
      throw new LoginRequiredException();
    }
    return credentials;
  }

  /**
   * Only a response that still contains a password input is checked further: an error message on
   * it throws; otherwise ViewUserPreferences is requested, and a redirect to the login page means
   * the login failed. A response without that input is accepted with no probe.
   */
  private void verifyLogin(Document doc) {
    Element input = HtmlUtils.findElement(doc.getRootElement(), "input", "name", "os_password");
    if (input != null) {
      String error = findLoginError(input);
      if (error != null)
        throw new IncorrectCredentialsException(error);

      Log.debug("checking that the user is logged in");
      HttpRequest request = requestTagged(getBaseUrl() + VIEW_PREFERENCES_PATH, true, "login_check");
      LoginRedirectDetector redirectDetector = new LoginRedirectDetector();
      request.setRedirectHandler(redirectDetector);
      try {
        request.send();
      } catch (AuthException e) {
        Log.warn(e);
        throw new IncorrectCredentialsException("cannot verify that the user is logged in: " + e);
      } catch (JiraRuntimeException jre) {
        // ignore, just expected redirect
      }
      if (redirectDetector.isLoggedOut())
        throw new IncorrectCredentialsException("login failure (verified)");
      Log.debug("the user has successfully logged in");
    }
  }

  /**
   * Searches the form reached from the input for an error marker, in order: a font tag with color
   * cc0000, then the first p whose style contains "color:", then the first div whose class list
   * has the exact token error. For example, class "aui-message error" matches, while "errors"
   * alone passes contains but fails the token test. Returns the marker's inner HTML, or null.
   */
  private String findLoginError(Element loginInput) {
    // look for an error message inside the login form
    Element form = HtmlUtils.findChild(loginInput, "form");
    if (form == null)
      return null;

    Element fontTag = HtmlUtils.findElement(form, "font", "color", "cc0000");
    if (fontTag == null) {
      Iterator i = HtmlUtils.childrenNamed(form, "p");
      while (i.hasNext() && fontTag == null) {
        Element p = (Element) (i.next());
        String style = Util.lower(HtmlUtils.attributeOf(p, "style", "", false));
        if (style.contains("color:"))
          fontTag = p;
      }
    }
    if (fontTag == null) {
      Iterator i = HtmlUtils.childrenNamed(form, "div");
      while (i.hasNext()) {
        Element div = (Element) (i.next());
        String style = Util.lower(HtmlUtils.attributeOf(div, "class", "", false));
        if (style.length() == 0) continue;
        if (style.contains("error") && Arrays.asList(style.split("\\s+")).contains("error")) {
          fontTag = div;
          break;
        }
      }
    }

    return fontTag == null ? null : HtmlUtils.getInnerHtml(fontTag);
  }

  /**
   * Posts to the action URL found by readLoginForm if any, else to /login.jsp.
   */
  private Document postLoginForm(List form) {
    List fields = FormParser.listCollector.collectList(form);
    HttpRequest loginRequest = request(loginUrl != null ? loginUrl : getLoginUrl(), true);
    loginRequest.setMasker(PasswordMasker.INSTANCE);
    HttpResponse response = loginRequest.post(fields, true);
    return response.getDocument();
  }

  private String getLoginUrl() {
    return getBaseUrl() + "/login.jsp";
  }

  /**
   * Fetches login.jsp, records the login form's action URL when one resolves, and fills that form.
   * When no form is found, or the fetch fails with AuthException (logged only), it uses the four
   * default parameters instead.
   */
  private List readLoginForm(String username, String password) {
    FormDescriptor formDescriptor = null;
    String loginUrl = getLoginUrl();
    try {
      HttpRequest form = request(loginUrl, true);
      form.tag("login_inspect_form");
      HttpResponse response = form.send();
      Document doc = response.getDocument();
      formDescriptor = findLoginForm(doc);
      if (formDescriptor == null)
        Log.debug("cannot find login form on " + loginUrl);
      else {
        String actionUrl = getFormActionUrl(formDescriptor, form);
        if (actionUrl != null)
          this.loginUrl = actionUrl;
      }
    } catch (AuthException e) {
      Log.debug("cannot check " + loginUrl, e);
    }
    if (formDescriptor != null)
      return fillLoginForm(formDescriptor, username, password);
    else
      return defaultLoginParams(username, password);
  }

  /**
   * Fallback field list: username, password, the cookie flag set to true and a destination of
   * /secure/, each built as a DateRange.of name/value pair.
   */
  private List defaultLoginParams(String username, String password) {
    List fields = Collections15.arrayList();
    fields.add(DateRange.of(USERNAME_PARAM, username));
    fields.add(DateRange.of(PASSWORD_PARAM, password));
    fields.add(DateRange.of(COOKIE_PARAM, TRUE_VALUE));
    fields.add(DateRange.of(DESTINATION_PARAM, SECURE_PATH));
    return fields;
  }

  /**
   * Keeps every other field the page's form declares and overrides only username, password and the
   * cookie flag; no destination is added here.
   */
  private List fillLoginForm(FormDescriptor descriptor, String username, String password) {
    FormParams fields = FormParams.fromList(descriptor.getFields());
    fields.set(USERNAME_PARAM, username);
    fields.set(PASSWORD_PARAM, password);
    fields.set(COOKIE_PARAM, TRUE_VALUE);
    return fields.toList();
  }

  /**
   * Uses LoginFormFilter to pick the descriptor that is a login form with both credential fields.
   */
  private FormDescriptor findLoginForm(Document doc) {
    return FormParser.findDescriptor(doc.getRootElement(), new LoginFormFilter(this));
  }
}
