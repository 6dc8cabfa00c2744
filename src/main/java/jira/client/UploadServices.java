package jira.client;

/**
 * The upload algorithm of a connection (as UploadBuilder.build makes it): applied to the local and
 * the current version of an issue, it enables in the sink the upload actions of the changed fields.
 * The upload rules and step factories build their uploads through it.
 */
public class UploadServices extends Action {
  private final Action uploader;

  public UploadServices(Action uploader) {
    this.uploader = uploader;
  }

  @Override
  public void apply(Item i, Item s, ActionStateSink l) {
    uploader.apply(i, s, l);
  }
}
