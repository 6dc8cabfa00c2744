package jira.client;

/**
 * The server does not offer a SOAP operation that the connector needs.
 */
public class UnsupportedServerException extends AuthException {
  public UnsupportedServerException(String operationName, Throwable cause) {
    super("unsupported operation " + operationName, cause, "Unsupported JIRA Version",
      "JIRA server does not support the operation " + operationName + ". Please check the version of the server.");
  }

  @Override
  public boolean isRetryable() {
    // An operation the server lacks stays missing on every retry, so retrying cannot help.
    return false;
  }
}
