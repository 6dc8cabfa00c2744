package jira.client;

/**
 * The list of leftover issues to fetch could not be made.
 */
public class MissingListException extends AuthException {
  public MissingListException() {
    // The log text comes first, then the title and message shown to the user.
    super("Missing list of leftover issues", "Cannot download issues", "The list of issues to download could not be made.");
  }
}
