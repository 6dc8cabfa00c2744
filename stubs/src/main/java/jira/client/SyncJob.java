// Stand-in for the host application's background job whose result is handed to a ResultHandler, written from its callers.
package jira.client;

public interface SyncJob {
}
