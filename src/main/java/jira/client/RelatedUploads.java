package jira.client;

/**
 * The last place in the upload plan, for uploads of related items, and the post rule for them; no
 * upload action or rule of the connector fills them.
 */
class RelatedUploads {
  static final UploadMethod UPLOAD = new UploadSlot("RelatedUploads.UPLOAD");
  static final WorklogAccessCheck POST_RULE = new UploadSlot("RelatedUploads.POST_RULE");
}
