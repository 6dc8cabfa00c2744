// Stand-in for the host application's definition of an editor field, written from its callers.
package jira.client;

public interface Definition {
}
