// Stand-in for the host application's data store that a sync job is given.
package jira.client;

public class DataStore {
}
