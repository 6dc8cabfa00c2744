// Stand-in for the host application's sync scheduler.
package jira.client;

public class SyncScheduler {
}
