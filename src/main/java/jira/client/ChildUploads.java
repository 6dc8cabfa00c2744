package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.DP;

import java.util.List;

import org.almworks.util.Collections15;

/**
 * The places in the upload plan for adding and editing child items of the issue, and the post rule
 * for them: the post rule queues a step that adds the issue's new comments (written by the
 * editor's commit); no upload action fills the two methods.
 */
class ChildUploads {
  static final UploadMethod ADD = new UploadSlot("ChildUploads.ADD");
  static final UploadMethod EDIT = new UploadSlot("ChildUploads.EDIT");
  static final WorklogAccessCheck POST_RULE = new WorklogAccessCheck() {
    public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction) {
      LongArray comments = newComments(draft.getReader(), draft.getItemId());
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
        return Long.valueOf(issue).equals(r.getValue(item, CommentAttributes.ISSUE))
          && r.getValue(item, SyncState.ATTRIBUTE) == SyncState.NEW
          && !Boolean.TRUE.equals(r.getValue(item, Transaction.REMOVED));
      }
    }).copyItemsSorted();
  }

  /**
   * Adds the new comments one by one; a failure stops the step with an event, the sent ones stay
   * sent.
   */
  private static class CommentStep implements UploadStep {
    private final DBReader reader;
    private final LongArray comments;
    private final List<Long> uploaded = Collections15.arrayList();

    CommentStep(DBReader reader, LongArray comments) {
      this.reader = reader;
      this.comments = comments;
    }

    public boolean checkIssue(IssueData issue, IssueContext2 context) {
      return true;
    }

    public boolean perform(SyncHelper sync, IssueContext2 context) {
      sync.setActivity("Upload comments");
      for (int i = 0; i < comments.size(); i++) {
        String text = (String) reader.getValue(comments.get(i), CommentAttributes.TEXT);
        try {
          sync.addComment(context.getIssueKey(), text);
        } catch (RuntimeException e) {
          DebugLog.warn("comment upload failed", comments.get(i), e);
          context.addEvent(IssueEnvironmentCategory.ERROR, "Cannot upload comment", String.valueOf(e));
          return false;
        }
        uploaded.add(comments.get(i));
      }
      return true;
    }

    public void applyResult(IssueContext2 context, ItemRef item) {
      Transaction transaction = ((Item) item).getTransaction();
      for (Long comment : uploaded)
        transaction.item(comment).setValue(Transaction.REMOVED, Boolean.TRUE);
    }

    public String toString() {
      return "upload of " + comments.size() + " comments";
    }
  }
}
