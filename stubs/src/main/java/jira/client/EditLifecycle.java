// Stand-in for the host application's lifecycle of one open editor, passed to the editor's columns, written from its callers.
package jira.client;

public class EditLifecycle {
}
