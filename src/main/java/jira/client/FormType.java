package jira.client;

/**
 * What a form on a page is for, as told by its action.
 */
public enum FormType {
  LOGIN,
  OTHER;

  /**
   * A form whose action names a login page (login.jsp, Login.jspa) is a login form.
   */
  public static FormType of(String action) {
    String a = action == null ? "" : action.toLowerCase();
    // Matching is by substring without case, so "Login.jspa" and "/login.jsp?x=1" both count. A
    // null action gives OTHER.
    return a.indexOf("login.jsp") >= 0 ? LOGIN : OTHER;
  }
}
