package jira.client;

/**
 * Uploads of the links to other issues, which the planner runs after the field update:
 * links are added, then removed, each action at most three times.
 */
class SubItemUploads {
  static final UploadMethod ADD = new AddLinkProcessor(AddLinkAction.class, true);
  static final UploadMethod REMOVE = new DeleteLinkProcessor(DeleteLinkAction.class, true);
  static final WorklogAccessCheck POST_RULE = new UploadSlot("SubItemUploads.POST_RULE");
}
