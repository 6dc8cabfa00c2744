package jira.client;

/**
 * The places in the upload plan for adding and editing child items of the issue, and the post rule
 * for them; no upload action or rule of the connector fills them.
 */
class ChildUploads {
  static final UploadMethod ADD = new UploadSlot("ChildUploads.ADD");
  static final UploadMethod EDIT = new UploadSlot("ChildUploads.EDIT");
  static final WorklogAccessCheck POST_RULE = new UploadSlot("ChildUploads.POST_RULE");
}
