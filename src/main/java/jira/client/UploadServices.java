package jira.client;

/**
 * What the upload of a connection works with: the connection (its database and server) and the
 * upload algorithm (as UploadBuilder.build makes it), which, applied to the local and the current
 * version of an issue, enables in the sink the upload actions of the changed fields. The upload
 * rules test their conditions in it and build their uploads through it.
 */
public class UploadServices extends Action implements ActionEnvironment {
  private final JiraConnection connection;
  private final Action uploader;

  /**
   * The uploader must not be null by the time apply is called.
   */
  public UploadServices(JiraConnection connection, Action uploader) {
    this.connection = connection;
    this.uploader = uploader;
  }

  public JiraConnection getConnection() {
    return connection;
  }

  @Override
  public void apply(Item i, Item s, ActionStateSink l) {
    // Delegates only: which actions are enabled depends on the uploader alone.
    uploader.apply(i, s, l);
  }
}
