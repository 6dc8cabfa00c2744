// Stand-in for the host application's scope of an update: the connection it belongs to.
package jira.client;

public interface ConnectionScope {
  Object getConnectionObject();
}
