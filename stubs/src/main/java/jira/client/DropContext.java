// Stand-in for the host application's context of a drop (where it lands), written from its callers.
package jira.client;

public class DropContext {
}
