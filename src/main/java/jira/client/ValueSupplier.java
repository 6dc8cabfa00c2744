package jira.client;

/**
 * A value that a request creates when it is first asked for; see BaseRequest.
 */
public interface ValueSupplier {
  /**
   * Produces the value; callers decide whether the result is kept.
   */
  Object get();
}
