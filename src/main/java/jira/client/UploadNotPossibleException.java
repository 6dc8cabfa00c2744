/*
 * Builds a GENERIC_UPDATE upload exception from a list of reasons and writes each reason twice.
 * The log text puts all reasons on one line, each followed by a semicolon. The user text has
 * recovery advice followed by one reason per line.
 */
package jira.client;

import java.util.List;

public class UploadNotPossibleException extends JiraUploadException {
  private UploadNotPossibleException(String logMessage, String title, String message) {
    super(logMessage, title, message, ErrorCategory.GENERIC_UPDATE);
  }

  public static UploadNotPossibleException fromReasons(List<String> rr) {
    // The list must be non-empty; with assertions disabled, an empty list gives the advice header
    // with nothing under Details.
    assert rr != null && rr.size() > 0 : rr;
    StringBuilder log = new StringBuilder("upload not possible:");
    StringBuilder details = new StringBuilder(
      "Cannot upload changes. Please verify that the connection is fully initialized.\n" +
      "To recover from this error, please download all changes and retry upload.\n" +
      "If downloading changes does not solve the problem, please discard all changes on " +
      "this issue, re-download it from the server and try again.\n\nDetails:");
    for(String r : rr) {
      log.append(' ').append(r).append(';');
      details.append('\n').append(r);
    }
    return new UploadNotPossibleException(log.toString(), "Upload Not Possible", details.toString());
  }
}
