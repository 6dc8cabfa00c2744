// Stand-in for the host application's reference to the owner a background task reports to.
package jira.client;

public interface OwnerRef {
}
