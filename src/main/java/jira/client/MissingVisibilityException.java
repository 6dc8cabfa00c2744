package jira.client;

/**
 * A value needed for an upload is not set, for example ("comment", "issue key").
 */
public class MissingVisibilityException extends MoveFailedException {
  public MissingVisibilityException(String what, Object field) {
    // For ("comment", "issue key") this logs "missing issue key for comment"; MISSING_DATA makes
    // it not retryable.
    super("missing " + field + " for " + what, "Missing " + field,
      "Cannot upload " + what + ": " + field + " is not set.", ErrorCategory.MISSING_DATA);
  }
}
