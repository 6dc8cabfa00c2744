package jira.client;

/**
 * The link form of the server does not offer the requested link description.
 */
public class FieldMismatchException extends JiraUploadException {
  /**
   * The link description and the opposite key go into every text, so each failed link can be told
   * apart.
   */
  public FieldMismatchException(String linkDescription, String oppositeKey) {
    super("no link type '" + linkDescription + "' for " + oppositeKey, "Cannot Link Issues",
      "Cannot link issue " + oppositeKey + ": JIRA does not offer the link type '" + linkDescription + "'.",
      ErrorCategory.INVALID_DATA);
  }
}
