/*
 * Notice created for a sync failure. It takes its name and key from the auth exception and keeps
 * the status category it was given.
 */
package jira.client;

public class SyncNotice extends AbstractNotice {
  private final AuthException source;
  private final StatusCategory category;

  public SyncNotice(long connectionItem, String id, AuthException source, IssueSource context, StatusCategory category) {
    // The timestamp is the moment the notice is constructed.
    super(connectionItem, id, System.currentTimeMillis(), context.getNoticeSource(), context.getNoticeOwner());
    this.source = source;
    this.category = category;
  }

  public String getSourceName() {
    return source.getShortMessage();
  }

  public String getSourceKey() {
    return source.getDescription();
  }

  public StatusCategory getCategory() {
    return category;
  }

}
