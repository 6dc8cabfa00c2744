package jira.client;

/**
 * The place in the upload plan right after the field update for extra uploads; no upload action of
 * the connector targets it.
 */
class ExtraUploads {
  /**
   * A named slot with no behaviour of its own. Its name is the only content.
   */
  static final UploadMethod METHOD = new UploadSlot("ExtraUploads.METHOD");
}
