package jira.client;

/**
 * Logs in again for a connection; NONE when the context names none.
 */
public interface LoginHandler {
  /**
   * The interface declares no methods, so NONE overrides nothing.
   */
  LoginHandler NONE = new LoginHandler() {
  };
}
