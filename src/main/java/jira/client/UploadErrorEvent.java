package jira.client;

/**
 * A failure of an upload on a connection, for the sync log.
 */
public class UploadErrorEvent extends SyncEvent {
  private final JiraConnection connection;
  private final AuthException error;

  public UploadErrorEvent(JiraConnection connection, AuthException error) {
    // The event time is when the event is made. The error must not be null, as its short message
    // is read here.
    super(System.currentTimeMillis(), error.getShortMessage());
    this.connection = connection;
    this.error = error;
  }

  public JiraConnection getConnection() {
    return connection;
  }

  public AuthException getError() {
    return error;
  }
}
