/*
 * Runs a synchronization against the issue server. The full path checks the remote API, loads
 * metadata and then syncs items. The details path downloads specific issues and forwards only the
 * newly attached ones to the result sink. Forwarded batches are either processed at once or parked
 * in `pending` and flushed one second later by a queued DelayedTask. The class also maps
 * authentication error categories to status categories.
 */
package jira.client;

import java.util.List;
import java.util.Map;

public class SyncAction extends SyncComponentBase {
  public static final AppLogger LOG = AppLogger.forClass(SyncAction.class);

  // results waiting for the flush timer
  private final AtomicRef pending = AtomicRef.create(null);

  /**
   * The timer waits 1000 ms on a gate queued by this class, then runs SyncFlushCallback, which
   * calls flushPending.
   */
  private final DelayedTask flushTimer = new DelayedTask(1000, ThreadGate.queued(SyncAction.class), new SyncFlushCallback(this));

  private final IssueSource syncContext;
  private final CustomFieldSyncFactory providers;

  public SyncAction(IssueSource syncContext, SyncTypes types, CustomFieldSyncFactory providers) {
    super(types);
    this.syncContext = syncContext;
    this.providers = providers;
  }

  /**
   * Returns null without syncing when the connection is not ready. Both sync paths return
   * DateRange.of(TRUE, null).
   */
  protected DateRange executeSync(SyncRequest methodAction) {
    ConnectionState restHandle = syncContext.getRuntime().getState();
    if (!restHandle.isReady()) return null;
    Map mainKeys = (Map) methodAction.get(SyncParameters.DETAILS_KEYS);
    ErrorSink customFieldSync = providers.create();
    if (mainKeys != null) {
      // Only issues appended during the download are forwarded. For example, with 5 attached
      // issues before and 8 after, subList(5, 8) passes the last 3.
      int before = syncContext.getServer().getAttachedIssues().size();
      downloadDetails(mainKeys, customFieldSync);
      List attached = syncContext.getServer().getAttachedIssues();
      // A positive timestamp sends the batch through the delayed flush, not straight to the sink.
      deliverResults(attached.subList(before, attached.size()), System.currentTimeMillis());
      return DateRange.of(Boolean.TRUE, null);
    }
    ProgressListener pl = progress.getListener();
    // Only a full sync checks the API and reloads metadata before the items are synced.
    if (methodAction.isFullSync()) {
      checkRemoteApi(pl);
      loadMetadata(pl, customFieldSync);
    }
    syncItems(methodAction, customFieldSync);
    return DateRange.of(Boolean.TRUE, null);
  }

  private void syncItems(SyncRequest methodAction, ErrorSink customFieldSync) {
    // The third argument is true for an incremental, non-full sync.
    SyncRange syncRange = new SyncRange(syncContext.getSyncSettings(), syncContext.getSyncHistory(), !methodAction.isFullSync());
    SingleIssueDownloader downloader = new SingleIssueDownloader(syncContext.getServer(), syncRange, session, customFieldSync);
    syncContext.getExecutor().execute(downloader);
    DateWindow result = downloader.getResult2();
    // only report durations longer than one day
    if (result != null && result.getDuration() > (24 * 60 * 60 * 1000))
      syncContext.updateTiming(result);
  }


  private void checkRemoteApi(final ProgressListener pl) {
    // This step takes 5% of the overall progress.
    ProgressListener passwCheck = pl.createSubProgress(0.05f, "sync.soapcheck", "Checking remote API");
    boolean conn = syncContext.getExecutor().testConnection(session, passwCheck);
    RemoteApiListener notifier = (RemoteApiListener) getContainer().getActor(RemoteApiListener.ROLE);
    // The connection result is reported only if a RemoteApiListener is registered in the
    // container.
    if (notifier != null) notifier.onRemoteApiChecked(syncContext, conn);
  }

  private void loadMetadata(ProgressListener pl, ErrorSink fieldSync) {
    // Metadata loading takes 60% of the overall progress.
    ProgressListener metadata = pl.createSubProgress(0.6f, "sync.meta", "Loading metadata");
    try {
      ProjectMetadataSync projectSync = new ProjectMetadataSync(syncContext.getServer(), metadata, session, fieldSync);
      syncContext.getExecutor().execute(projectSync);
    } finally {
      // Marks the sub-progress done even when the metadata sync throws.
      metadata.setDone();
    }
  }

  private void downloadDetails(Map mainKeys, ErrorSink fieldSync) {
    IssueDownloader downloader = IssueDownloader.create(progress.createChild("downloadDetails"),
      syncContext.getServer(), session, syncInfo, mainKeys, fieldSync);
    syncContext.getExecutor().execute(downloader);
  }

  /**
   * A timestamp of zero or less delivers the batch at once and drops any parked batch. A positive
   * timestamp replaces any batch still waiting and restarts the timer.
   */
  void deliverResults(List details, long newTimestamp) {
    if (newTimestamp <= 0) {
      flushTimer.cancel();
      pending.getAndSet(null);
      syncContext.getResultSink().process(details);
    } else {
      pending.getAndSet(DateRange.of(details, newTimestamp));
      flushTimer.schedule();
    }
  }

  final void flushPending() {
    // getAndSet(null) takes the batch atomically, so two flushes cannot deliver the same batch.
    DateRange newDates = (DateRange) pending.getAndSet(null);
    if (newDates == null) {
      return;
    }
    List details = (List) newDates.getFirst();
    Long newTimestamp = (Long) newDates.getSecond();
    syncContext.getResultSink().process(details);
  }

  public void checkConnection() {
    // Changes the status only from PENDING to DISABLED, and only when sync is disabled.
    if (!syncContext.getSyncSettings().isEnabled()) statusModel.compareAndSet(SyncStatus.PENDING, SyncStatus.DISABLED);
  }

  /**
   * Returns null when the exception carries no category.
   */
  public static StatusCategory toStatusCategory(AuthException e) {
    ErrorCategory category  = getErrorKind(e);
    return category != null ? mapErrorCategory(category) : null;
  }

  /**
   * The category comes from a MoveFailedException or a JiraSoapException. Any other exception
   * gives null.
   */
  public static ErrorCategory getErrorKind(AuthException e) {
    ErrorCategory category;
    if (e instanceof MoveFailedException) category = ((MoveFailedException) e).getCategory();
    else if (e instanceof JiraSoapException) category = ((JiraSoapException) e).getErrorCode();
    else category = null;
    return category != null ? category : null;
  }

  /**
   * MISSING_DATA and INVALID_DATA both map to BAD_DATA. MOVE_FAILED, ATTACHMENTS_UPLOAD and
   * GENERIC_UPDATE all map to UPLOAD.
   */
  private static StatusCategory mapErrorCategory(ErrorCategory category) {
    switch (category) {
      case ACCESS_DENIED:
        return StatusCategory.ACCESS_DENIED;
      case COMPATIBILITY:
        return StatusCategory.COMPATIBILITY;
      case CONFLICT:
        return StatusCategory.CONFLICT;
      case MISSING_DATA:
        return StatusCategory.BAD_DATA;
      case REPETITIVE_UPLOAD:
        return StatusCategory.REPETITIVE;
      case INVALID_DATA:
        return StatusCategory.BAD_DATA;
      case ISSUE_NOT_FOUND:
        return StatusCategory.NOT_FOUND;
      case MOVE_FAILED:
        return StatusCategory.UPLOAD;
      case ATTACHMENTS_UPLOAD:
        return StatusCategory.UPLOAD;
      case GENERIC_UPDATE:
        return StatusCategory.UPLOAD;
    }
    // A constant not listed above trips the assert and maps to null.
    assert false : category;
    return null;
  }
}
