// Stand-in for the host application's owner of background tasks.
package jira.client;

public interface TaskOwner {
}
