/*
 * Upload failure raised when an operation on an issue seems to have been applied already; it
 * carries a long user message about discarding the changes.
 */
package jira.client;

import org.almworks.util.ExceptionUtil;

public class RepetitiveUploadException extends JiraUploadException {

  public RepetitiveUploadException(String type, String issueCode, String message) {
    this(type, issueCode, message, null);
  }

  public RepetitiveUploadException(String type, String issueCode, String message, Throwable cause) {
    // The description reads "type: message (issueCode)", for example "comment: timeout (ABC-1)"; a
    // non-null cause adds its text and stack trace.
    super(type + ": " + message + " (" + issueCode + ")", cause, "Repetitive Upload",
      "Repetitive upload:\n" +
        "\nJIRA Client has detected that operation '" + type + "' for issue " + issueCode +
        " has already been performed, but reply from JIRA was not properly processed. "+
        "Continuation of upload would have resulted in duplicate data on server.\n"+
        "\nTo recover from this error, discard all changes on this issue and try the change again.\n"+
        "\nError: " + message +
        (cause == null ? "" : "\n" + cause + "\n" + ExceptionUtil.getStacktrace(cause)), ErrorCategory.REPETITIVE_UPLOAD);
  }
}
