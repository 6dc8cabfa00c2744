package jira.client;

/**
 * Creates a value of a request when it is first asked for; see BaseRequest.
 */
public interface ValueFactory {
  /**
   * Builds the value on demand; the interface sets no rule on null.
   */
  Object create();
}
