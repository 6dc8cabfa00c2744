package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;

import java.io.File;

/**
 * Upload of the issue's local attachments (files attached here, not yet on the server): the post
 * rule queues a step that sends each file under its attachment's name after the issue's other
 * steps; the uploaded attachment items go, and the server's come with the next download.
 */
class AttachmentUploads {
  static final WorklogAccessCheck POST_RULE = new WorklogAccessCheck() {
    // Returns false and queues nothing when the issue has no local attachments.
    public boolean apply(ItemSnapshot draft, ItemSnapshot current, IssueContext2 context, UploadTransaction transaction) {
      DBReader reader = draft.getReader();
      LongArray items = AttachmentSupport.attachmentsOf(reader, draft.getItemId());
      LongArray local = new LongArray();
      for (int i = 0; i < items.size(); i++)
        if (AttachmentSupport.isLocal(reader, items.get(i)))
          local.add(items.get(i));
      if (local.isEmpty())
        return false;
      // One step carries all of the issue's local attachments.
      context.addChange(new Step(reader, local));
      return true;
    }

    public String toString() {
      return "AttachmentUploads.POST_RULE";
    }
  };

  private AttachmentUploads() {
  }

  /**
   * Sends the files one by one, each under its attachment's name.
   */
  private static class Step extends LocalItemsStep {
    Step(DBReader reader, LongArray attachments) {
      super(reader, attachments, "attachments");
    }

    public boolean perform(SyncHelper sync, IssueContext2 context) {
      // ensureIssueId is called before any file is sent, and send calls it again to get the id for
      // each file.
      context.ensureIssueId(sync);
      return super.perform(sync, context);
    }

    protected void send(SyncHelper sync, IssueContext2 context, long item) {
      File file = new File((String) reader.getValue(item, AttachmentAttributes.localFileAttribute));
      String name = reader.getValue(item, AttachmentAttributes.name);
      // An attachment with no name is sent under the file's own name.
      sync.addAttachment(context.ensureIssueId(sync), file, name != null ? name : file.getName());
    }

    protected String describe(long item) {
      // For an attachment without a name, the text reads "attachment null".
      return "attachment " + reader.getValue(item, AttachmentAttributes.name);
    }
  }
}
