// Stand-in for the host application's context in which field choices are read, written from its callers.
package jira.client;

public class SourceContext {
}
