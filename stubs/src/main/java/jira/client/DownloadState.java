// Stand-in for the host application's download states: what a sync request asks of an item (PENDING, DETAILS)
// and the state of a downloaded file (READY).
package jira.client;

public enum DownloadState {
  PENDING,
  DETAILS,
  READY
}
