/*
 * Access-denied authentication fault; the protected constructor lets subclasses such as
 * CaptchaLoginException supply their own title, message and category.
 */
package jira.client;

public class RemoteAuthException extends JiraFaultException {
  public RemoteAuthException(String description) {
    super(description, null, "Authentication Problem", "JIRA server-side reported an authentication problem (" +
      description + ")", ErrorCategory.ACCESS_DENIED);
  }

  protected RemoteAuthException(String description, Throwable cause, String title, String userMessage,
    ErrorCategory errorCode)
  {
    super(description, cause, title, userMessage, errorCode);
  }
}
