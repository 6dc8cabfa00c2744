package jira.client;

/**
 * The server wants the user to log in (again) before it answers.
 */
public class LoginRequiredException extends AuthException {
  public LoginRequiredException() {
    this(null, "login required");
  }

  public LoginRequiredException(Throwable cause, String description) {
    // A description of "session expired" gives "JIRA server requires you to log in (session
    // expired)."; null or the default adds nothing.
    super(description, cause, "Login Required", "JIRA server requires you to log in" +
      (description == null || "login required".equals(description) ? "." : " (" + description + ")."));
  }
}
