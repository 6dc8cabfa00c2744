// Stand-in for the host application's registry of connection services.
package jira.client;

public class SyncRegistry {
}
