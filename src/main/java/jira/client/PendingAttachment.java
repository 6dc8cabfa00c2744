/*
 * Represents a local file queued for upload. Its size is read once from disk. Fields that exist
 * only for uploaded attachments return null. Equality depends only on the file.
 */
package jira.client;

import java.io.File;
import java.util.Date;

import org.almworks.util.Util;

/**
 * A simple number of data to show a pending local file the user wants to attach.
 * The data about existing attachments is omitted and/or obvious for these.
 */
class PendingAttachment extends AttachmentBase {
  final File file;
  /**
   * New attachments start at order 0, which is also their sort order.
   */
  int order;
  private final String sizeText;
  private final long size;
  String name;

  public PendingAttachment(File file, String name) {
    this.file = file;
    order = 0;
    // File.length() is read once at construction; it is 0 for a missing file, and later changes to
    // the file are not seen.
    size = this.file.length();
    // Size text is the raw byte count in decimal, e.g. "2048".
    sizeText = String.valueOf(size);
    this.name = name;
  }

  public int getOrder() {
    return order;
  }

  public Owner getOwner() {
    // Not expected to be called for pending attachments; with assertions disabled it returns null.
    assert false;
    return null;
  }

  public String getOriginalName() {
    assert false;
    return null;
  }

  @Override
  public String getUploadedName() {
    // Null because nothing has been uploaded yet.
    return null;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    this.name = name;
  }

  public long getSize() {
    return size;
  }

  @Override
  public boolean isLocal() {
    return true;
  }

  public String getDisplayName(DownloadManager publicFileSvc) {
    // Null, so callers must supply their own display text for pending files.
    return null;
  }

  public String getSizeText() {
    return sizeText;
  }

  /** Not applicable. */
  public String getLink() {
    return null;
  }

  public String getDescription() {
    return null;
  }

  public Date getCreated() {
    return null;
  }

  public File getFile(DownloadManager publicFileSvc) {
    return file;
  }

  public int getSortOrder() {
    return order;
  }

  public String getOrderString() {
    // Shown in place of a number until the attachment is uploaded.
    return "<New>";
  }

  @Override
  public boolean equals(Object o) {
    PendingAttachment p = Util.castNullable(PendingAttachment.class, o);
    return p != null && file.equals(p.file);
  }
}
