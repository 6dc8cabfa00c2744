package jira.client;

import com.almworks.items.api.DBAttribute;

import java.io.File;
import java.util.List;

/**
 * Adds local files to issues as attachment items that are not yet uploaded.
 */
class AttachmentSupport {
  /**
   * Name under which a local attachment will be uploaded.
   */
  static final DBAttribute localName = JiraDbAccess.jiraNamespace.subNs("attachments").string("localName", "Local Name", true);

  /**
   * Creates an attachment item of the issue pointing at the local file.
   */
  static Item addAttachment(Item issue, File file, String name) {
    Item attachment = issue.getTransaction().create(AttachmentAttributes.attachmentType);
    attachment.setValue(AttachmentAttributes.attachmentRef, issue);
    attachment.setValue(AttachmentAttributes.localFileAttribute, file.getPath());
    attachment.setValue(localName, name);
    return attachment;
  }

  /**
   * Adds the file to each of the issues (item ids), one write each.
   */
  static void addAttachments(WriteHandler handler, List items, File file, String name) {
    for (Object item : items)
      handler.write(new FileAttachCallback((Long) item, file, name));
  }
}
