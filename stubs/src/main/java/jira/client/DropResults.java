// Stand-in for the host application's results of a drop, written from its callers.
package jira.client;

public class DropResults {
}
