package jira.client;

import java.util.Set;

/**
 * A JIRA connection as the local search and sync see it.
 */
public interface IssueSource extends TaskOwner, OwnerRef {
  /**
   * The database item of the connection.
   */
  long getConnectionItem();

  /**
   * The JIRA ids (Integer) of the issues this source holds, or null when they are not known.
   */
  Set getJiraIds();

  /**
   * Settings of this connection for the named place and part (for example remembered folders).
   */
  Configuration getConfig(String place, String part);

  /**
   * Whether local changes may be uploaded to this connection.
   */
  boolean isUploadAllowed();

  /**
   * What status notices of this connection name as their source and their owner.
   */
  Object getNoticeSource();

  /**
   * The counterpart of getNoticeSource: the owner that status notices of this connection name.
   */
  Object getNoticeOwner();

  /**
   * The container that background tasks of this connection take their actors from.
   */
  RoleContainer getTaskContext();

  /**
   * Runs the sync operations of this connection.
   */
  TaskExecutor getExecutor();

  /**
   * The sync session context of this connection.
   */
  SyncContext getServer();

  /**
   * Where the sync runs of this connection report their problems.
   */
  ErrorSink getErrorSink();

  /**
   * The owner that items of this connection are shown under.
   */
  Owner getOwner();

  /**
   * The custom-field kinds this connection knows; the editor offers only fields of these kinds.
   */
  FieldDescriptors getFields();

  /**
   * What the upload of this connection works with (its upload queue sends through it).
   */
  UploadServices getContext();

  /**
   * Readies the sender before the upload queue sends it a batch.
   */
  void prepare(UploadSender sender);

  /**
   * The state of the connection (whether it is ready for sync).
   */
  ConnectionStateModel getRuntime();

  /**
   * A second accessor for connection state beside getRuntime; nothing here requires both to return
   * the same object.
   */
  ConnectionStateModel getStateModel();

  /**
   * The settings that this connection's sync runs with.
   */
  SyncSettings getSyncSettings();

  /**
   * The window of the last download; null before the first.
   */
  DateWindow getSyncHistory();

  /**
   * Takes the window of a download; getSyncHistory is where the last window is read back.
   */
  void updateTiming(DateWindow window);

  /**
   * Where the sync delivers its results.
   */
  ResultSink getResultSink();

  /**
   * Whether issues of this connection may be edited.
   */
  boolean isEditAllowed();
}
