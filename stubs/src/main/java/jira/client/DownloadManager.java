// Stand-in for the host application's manager of downloaded files, written from its callers.
package jira.client;

public class DownloadManager {
}
