// Stand-in for the host application's holder of the connection a context item belongs to, written from its callers.
package jira.client;

public interface ConnectionHolder {
  Object getConnection();
}
