// Stand-in for the host application's owner (connection) of a shown attachment or item, written from its callers.
package jira.client;

public interface Owner {
}
