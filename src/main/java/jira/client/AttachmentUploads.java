package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;

import java.io.File;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Upload of the issue's local attachments (files attached here, not yet on the server): the post
 * rule queues a step that sends each file under its attachment's name after the issue's other
 * steps; the uploaded attachment items go, and the server's come with the next download.
 */
class AttachmentUploads {
  static final WorklogAccessCheck POST_RULE = new WorklogAccessCheck() {
    public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction) {
      DBReader reader = draft.getReader();
      LongArray items = AttachmentSupport.attachmentsOf(reader, draft.getItemId());
      LongArray local = new LongArray();
      for (int i = 0; i < items.size(); i++)
        if (AttachmentSupport.isLocal(reader, items.get(i)))
          local.add(items.get(i));
      if (local.isEmpty())
        return false;
      context.addChange(new Step(reader, local));
      return true;
    }

    public String toString() {
      return "AttachmentUploads.POST_RULE";
    }
  };

  private AttachmentUploads() {
  }

  private static class Step implements UploadStep {
    private final DBReader reader;
    private final LongArray attachments;
    private final List<Long> uploaded = Collections15.arrayList();

    Step(DBReader reader, LongArray attachments) {
      this.reader = reader;
      this.attachments = attachments;
    }

    public boolean checkIssue(IssueData issue, IssueContext2 issueContext) {
      return true;
    }

    /**
     * Sends the files one by one; a failure stops the step with an event, the sent ones stay sent.
     */
    public boolean perform(SyncHelper sync, IssueContext2 context) {
      sync.setActivity("Upload attachments");
      int issueId = context.ensureIssueId(sync);
      for (int i = 0; i < attachments.size(); i++) {
        long item = attachments.get(i);
        File file = new File((String) reader.getValue(item, AttachmentAttributes.localFileAttribute));
        String name = (String) reader.getValue(item, AttachmentAttributes.name);
        try {
          sync.addAttachment(issueId, file, name != null ? name : file.getName());
        } catch (RuntimeException e) {
          DebugLog.warn("attachment upload failed", file, e);
          context.addEvent(IssueEnvironmentCategory.ERROR, "Cannot upload attachment " + name, String.valueOf(e));
          return false;
        }
        uploaded.add(item);
      }
      return true;
    }

    public void applyResult(IssueContext2 context, ItemRef item) {
      Transaction transaction = ((Item) item).getTransaction();
      for (Long attachment : uploaded)
        transaction.item(attachment).setValue(Transaction.REMOVED, Boolean.TRUE);
    }

    public String toString() {
      return "upload of " + attachments.size() + " attachments";
    }
  }
}
