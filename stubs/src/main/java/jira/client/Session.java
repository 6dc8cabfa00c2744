// Stand-in for the host application's session of choosing a value in an editor field, written from its callers.
package jira.client;

public class Session {
}
