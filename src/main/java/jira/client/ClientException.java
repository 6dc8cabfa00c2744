package jira.client;

/**
 * Internal error of the connector: a broken request or state, not an answer of the server.
 */
public class ClientException extends RuntimeException {
  public ClientException(String message) {
    super(message);
  }

  /**
   * The long message, when given, is the exception's message; the short one is its title.
   */
  public ClientException(String shortMessage, String longMessage) {
    // Example: "Bad field" and "no key" give "Bad field: no key"; a null long message leaves only
    // the short one.
    super(longMessage != null ? shortMessage + ": " + longMessage : shortMessage);
  }
}
