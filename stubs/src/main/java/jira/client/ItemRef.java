// Stand-in for the host application's reference to a stored item, written from its callers.
package jira.client;

public interface ItemRef {
  long getItem();
}
