// Stand-in for the host application's categories of sync status notices.
package jira.client;

public enum StatusCategory {
  ACCESS_DENIED,
  COMPATIBILITY,
  CONFLICT,
  BAD_DATA,
  REPETITIVE,
  NOT_FOUND,
  UPLOAD
}
