package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

/**
 * The places in the upload plan for adding and editing child items of the issue, and the post rule
 * for them: the post rule queues a step that adds the issue's new comments (written by the
 * editor's commit or the comment actions) and sends its edited ones by their id; no upload action
 * fills the two methods.
 */
class ChildUploads {
  static final UploadMethod ADD = new UploadSlot("ChildUploads.ADD");
  static final UploadMethod EDIT = new UploadSlot("ChildUploads.EDIT");
  static final WorklogAccessCheck POST_RULE = new WorklogAccessCheck() {
    public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction) {
      LongArray comments = newComments(draft.getReader(), draft.getItemId());
      // With no new or edited comment, nothing is queued and the rule reports false.
      if (comments.isEmpty())
        return false;
      context.addChange(new CommentStep(draft.getReader(), comments));
      return true;
    }

    public String toString() {
      return "ChildUploads.POST_RULE";
    }
  };

  private ChildUploads() {
  }

  static LongArray newComments(DBReader reader, final long issue) {
    return reader.query(new DP() {
      public boolean accept(long item, DBReader r) {
        // Picks the issue's comments that await upload: state NEW or EDITED and not removed.
        // copyItemsSorted returns them as a sorted array, which is the order the step sends them
        // in.
        return Long.valueOf(issue).equals(r.getValue(item, CommentAttributes.ISSUE))
          && (r.getValue(item, SyncState.ATTRIBUTE) == SyncState.NEW || r.getValue(item, SyncState.ATTRIBUTE) == SyncState.EDITED)
          && !Boolean.TRUE.equals(r.getValue(item, Transaction.REMOVED));
      }
    }).copyItemsSorted();
  }

  /**
   * Adds the new comments and edits the edited ones, one by one.
   */
  private static class CommentStep extends LocalItemsStep {
    CommentStep(DBReader reader, LongArray comments) {
      super(reader, comments, "comments");
    }

    protected void send(SyncHelper sync, IssueContext2 context, long comment) {
      // A comment with a server id is edited by that id. One without an id was created locally and
      // is added to the issue by its key.
      Integer id = (Integer) reader.getValue(comment, CommentAttributes.ID);
      // an edit keeps the comment's visibility
      if (id != null)
        sync.editComment(id.intValue(), (String) reader.getValue(comment, CommentAttributes.TEXT),
          VisibilityResolver.resolveLevel(new ItemSnapshot(reader, comment).getRaw(CommentAttributes.LEVEL), true));
      else
        sync.addComment(context.getIssueKey(), (String) reader.getValue(comment, CommentAttributes.TEXT));
    }

    protected String describe(long comment) {
      return "comment";
    }
  }
}
