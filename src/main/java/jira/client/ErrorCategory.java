package jira.client;

/**
 * Kind of an upload or server failure; SyncAction turns it into a status category.
 */
public enum ErrorCategory {
  /**
   * Each constant is one failure kind. This type attaches no data or order to them.
   */
  ACCESS_DENIED,
  COMPATIBILITY,
  CONFLICT,
  MISSING_DATA,
  REPETITIVE_UPLOAD,
  INVALID_DATA,
  ISSUE_NOT_FOUND,
  MOVE_FAILED,
  ATTACHMENTS_UPLOAD,
  GENERIC_UPDATE
}
