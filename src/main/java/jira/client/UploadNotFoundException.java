package jira.client;

/**
 * An item that an upload needs on the server (such as the parent of a sub-task) is not uploaded yet.
 */
public class UploadNotFoundException extends RuntimeException {
  public UploadNotFoundException(Item item) {
    // This is not an AuthException, so handlers that catch only AuthException let it through.
    super("Not uploaded: " + item);
  }
}
