/*
 * Holds an attachment that already exists in the item database. fromRecord reads its attributes
 * from an Item and fills in defaults for missing ones. Its file, display name and link are then
 * resolved on demand. A locally stored file takes precedence over a downloaded one. The size is
 * parsed from text once and cached. The sort order moves negative order values after all
 * non-negative ones.
 */
package jira.client;

import java.io.File;
import java.util.Date;

import org.almworks.util.Log;
import org.almworks.util.Util;

public class Attachment2 extends AttachmentBase implements AttachmentSource {
  public static Log LOG = Log.get(Attachment2.class);

  /**
   * Negative orders are mapped to this base minus the order, placing them after the non-negative
   * orders below it.
   */
  private static final int NEGATIVE_ORDER_BASE = 1000000;

  private final JiraContext context;
  private long itemId;
  private final int order;
  private final long userId;
  private final String originalName;
  private String name;
  private final String pathOverride;
  private final String sizeText;
  private final File localFile;
  private final String description;
  private final Date created;
  /**
   * A value of -1 means the size text has not been parsed yet.
   */
  private long cachedSize = -1;
  private final Owner owner;

  public Attachment2(JiraContext context, long itemId, String originalName, String name, String pathOverride, int order,
    long userId, String description, Date created, String sizeText, File localFile, Owner owner)
  {
    this.context = context;
    this.itemId = itemId;
    this.originalName = originalName;
    this.name = name;
    this.pathOverride = pathOverride;
    this.order = order;
    this.userId = userId;
    this.description = description;
    this.created = created;
    this.sizeText = sizeText;
    this.localFile = localFile;
    this.owner = owner;
  }

  /**
   * Missing userId and order become 0. With no issue, the owner is Owners.NONE.
   */
  static Attachment2 fromRecord(Item record, JiraContext context, IssueSource issue) {
    final String originalName = (String) record.getValue(AttachmentAttributes.originalName);
    final String name = (String) record.getValue(AttachmentAttributes.name);
    final String pathOverride = (String) record.getValue(AttachmentAttributes.pathOverride);
    final String description = (String) record.getValue(AttachmentAttributes.description);
    final Date created = (Date) record.getValue(AttachmentAttributes.created);
    final String sizeText = (String) record.getValue(AttachmentAttributes.size);
    final String localPath = (String) record.getValue(AttachmentAttributes.localPath);
    final File localFile;
    if (localPath != null) {
      File candidate = new File(localPath);
      // A stored local path is kept only if the file is readable now; otherwise the attachment is
      // treated as not local.
      localFile = FileUtil.isReadable(candidate) ? candidate : null;
    } else
      localFile = null;
    final long userId = Util.NN((Long) record.getValue(AttachmentAttributes.userId), 0L);
    final int order = Util.NN((Integer) record.getValue(AttachmentAttributes.order), 0);
    final Owner owner = issue != null ? issue.getOwner() : Owners.NONE;
    return new Attachment2(context, record.getItemId(), originalName, name, pathOverride, order, userId, description, created,
      sizeText, localFile, owner);
  }

  public int getOrder() {
    return order;
  }

  public Owner getOwner() {
    return owner;
  }

  public String getOriginalName() {
    // Both methods return the name under which the file was uploaded.
    return getUploadedName();
  }

  @Override
  public String getUploadedName() {
    return originalName;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public void setName(String name) {
    // Renaming is expected only for attachments with no uploaded name; the check reports
    // otherwise, but the name is still set.
    DebugLog.check(originalName == null, "Setting attachment name to uploaded file");
    this.name = name;
  }

  public long getSize() {
    // Parsing happens on the first call only; if parseSize yields a negative value, the cache
    // stays unset and parsing repeats.
    if (cachedSize < 0) {
      cachedSize = SizeFormat.parseSize(getSizeText());
    }
    return cachedSize;
  }

  @Override
  public boolean isLocal() {
    return localFile != null;
  }

  /**
   * A path override wins, then the name of an already downloaded file, and finally the formatted
   * attachment name.
   */
  public String getDisplayName(DownloadManager publicFileSvc) {
    if (pathOverride != null)
      return pathOverride;
    DownloadedFile existing = getDownloadedFile(publicFileSvc);
    String overridenName = existing != null ? existing.getFileName() : null;
    if (overridenName != null)
      return overridenName;
    else
      return SizeFormat.formatName(getName());
  }

  public String getSizeText() {
    return sizeText;
  }

  public String getLink() {
    return JiraLinks.getAttachmentUrl(context, itemId);
  }

  public String getDescription() {
    return description;
  }

  public Date getCreated() {
    return created;
  }

  @Override
  public long getItemId() {
    return itemId;
  }

  /**
   * Example: order 5 sorts as 5, while order -3 sorts as 1000000 - (-3) = 1000003, after every
   * non-negative order below the base.
   */
  public int getSortOrder() {
    final Integer order = getOrder();
    if (order == null)
      return Integer.MAX_VALUE;
    int i = order;
    if (i >= 0)
      return i;
    else
      return NEGATIVE_ORDER_BASE - i;
  }

  public String getOrderString() {
    return String.valueOf(order);
  }

  /**
   * The local file is preferred. Otherwise a downloaded file counts only once its state is READY.
   * With no download manager and no local file the result is null.
   */
  public File getFile(DownloadManager publicFileSvc) {
    File file;
    if (localFile != null) {
      file = localFile;
    } else if (publicFileSvc == null) {
      return null;
    } else {
      DownloadedFile existing = getDownloadedFile(publicFileSvc);
      file = existing != null && existing.getState() == DownloadState.READY ? existing.getFile() : null;
    }
    // The readability check runs on every path, so a file deleted since loading yields null.
    return FileUtil.isReadable(file) ? file : null;
  }
}
