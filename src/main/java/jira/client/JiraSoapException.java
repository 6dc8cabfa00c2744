/*
 * Base for SOAP-level failures that adds an ErrorCategory to the messages kept by AuthException;
 * getErrorCode returns that category.
 */
package jira.client;

public class JiraSoapException extends AuthException {
  private static final String TITLE = "JIRA SOAP Problem";
  private final ErrorCategory errorCode;

  /**
   * The first two constructors always use the fixed title "JIRA SOAP Problem"; only the
   * five-argument constructor takes a custom title.
   */
  public JiraSoapException(String description, String userMessage, ErrorCategory errorCode) {
    super(description, TITLE, userMessage);
    this.errorCode = errorCode;
  }

  public JiraSoapException(String description, Throwable cause, String userMessage, ErrorCategory errorCode) {
    super(description, cause, TITLE, userMessage);
    this.errorCode = errorCode;
  }

  public JiraSoapException(String description, Throwable cause, String title, String userMessage, ErrorCategory errorCode) {
    super(description, cause, title, userMessage);
    this.errorCode = errorCode;
  }

  public ErrorCategory getErrorCode() {
    return errorCode;
  }
}
