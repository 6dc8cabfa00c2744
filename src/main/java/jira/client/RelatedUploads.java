package jira.client;

/**
 * The last place in the upload plan, for uploads of related items, and the post rule for them: the
 * issue's local attachments; no upload action targets the method.
 */
class RelatedUploads {
  static final UploadMethod UPLOAD = new UploadSlot("RelatedUploads.UPLOAD");
  /**
   * The same rule object that attachment uploads use.
   */
  static final WorklogAccessCheck POST_RULE = AttachmentUploads.POST_RULE;
}
