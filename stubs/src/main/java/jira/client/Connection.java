// Stand-in for the host application's connection interface (one configured server of a provider), written from its callers.
package jira.client;

public interface Connection {
  String getId();
}
