// Stand-in for the host application's key that names a stored item.
package jira.client;

public interface ItemKey {
}
