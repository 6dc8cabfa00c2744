// Stand-in for the host application's item linked to a loaded item (a changed field, a work log), written from its callers.
package jira.client;

public interface LinkedItem {
  long getItem();
}
