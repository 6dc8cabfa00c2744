/*
 * Rebuilds an issue's list of comment items from the fetched comments. On each local comment item
 * it finds, it updates the author, editor, dates, text and visibility level.
 */
package jira.client;

class CommentInfoUpdater implements IssueDataTransform {
  public static final IssueDataTransform INSTANCE = new CommentInfoUpdater();

  public void transform(IssueData data, ItemRef target) {
    Transaction trans = target.getTransaction();
    ItemList comments = trans.getChildren(CommentKeys.TYPE, CommentKeys.ISSUE, target);
    // The child list is cleared and then refilled, so fetched comments with no matching item, and
    // those without a positive id, end up missing from it.
    comments.reset();
    for (Comment comment : (java.util.List<Comment>) data.getValue(IssueField.comments)) {
      int commentId = comment.getId();
      if (commentId <= 0) {
        DebugLog.notice("Missing comment id", comment);
        continue;
      }
      ItemRef item = CommentKeys.find(target, commentId);
      if (item == null)
        continue;

      item.setValue(CommentKeys.AUTHOR, UserKeys.findUser(trans, comment.getAuthor()));
      item.setValue(CommentKeys.EDITOR, UserKeys.findUser(trans, comment.getUpdateAuthor()));
      item.putValue(CommentKeys.CREATED, comment.getCreated());
      item.putValue(CommentKeys.UPDATED, comment.getUpdated());
      item.putValue(CommentKeys.TEXT, comment.getBody());
      item.setValue(CommentKeys.LEVEL, commentLevelValue(trans, comment.getRoleLevel(), comment.getGroupLevel()));
      comments.add(item);
    }
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }

  public void prepare(ChangeEvent event) {
    CustomFieldMatcher.registerMatcher(event);
  }

  // group level takes precedence over role level
  private ItemRef commentLevelValue(Transaction trans, String role, String group) {
    // Group level wins over role level. Group "devs" with a null role yields the group item. When
    // both are set, the group is still returned after a check is logged. When neither is set, the
    // result is null.
    if (role != null || group != null) {
      if (group != null) {
        DebugLog.check(role == null, "Both levels", group, role);
        return trans.findOrCreate(GroupKeys.TYPE, GroupKeys.NAME, group);
      } else {
        return trans.findOrCreate(RoleKeys.TYPE, RoleKeys.NAME, role);
      }
    } else
      return null;
  }
}
