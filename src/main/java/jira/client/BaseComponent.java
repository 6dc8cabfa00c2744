package jira.client;

/**
 * The server redirected to its session timeout page: the session is gone and a new login is needed.
 */
public class BaseComponent extends LoginRequiredException {
  /**
   * Always the same message; the first argument is passed as null.
   */
  public BaseComponent() {
    super(null, "session timed out");
  }
}
