/*
 * Builds upload exceptions in the CONFLICT category for an issue that was changed on the server at
 * the same time as local changes. fromProperties and forLoggedConflict both end in forIssue, which
 * fixes the log text, title and user message.
 */
package jira.client;

import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class ConflictException extends JiraUploadException {
  public ConflictException(String logMessage, String title, String message) {
    super(logMessage, title, message, ErrorCategory.CONFLICT);
  }

  public static ConflictException fromProperties(IssueFieldKeys props) {
    return forIssue(props.get(IssueFieldKeys.ISSUE_KEY_KEY));
  }

  public static ConflictException forIssue(String issueKey) {
    return new ConflictException("Upload failed: a conflict detected", "Upload Conflict",
      "Upload conflict: issue " + Util.NN(issueKey, "") + " was changed on server concurrently " +
      "with your changes. Please resolve the conflict and try again.");
  }

  public static ConflictException forLoggedConflict(String issueKey, TypedKey key, Object old, Object v1) {
    // The key and both conflicting values go only to the warning log, so the user message names
    // just the issue.
    Log.warn("Upload conflict for " + issueKey + " on '" + key + "': (" + old + ") (" + v1 + ")");
    return forIssue(issueKey);
  }
}
