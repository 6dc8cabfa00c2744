// Stand-in for the host application's selection of a field in an editor, written from its callers.
package jira.client;

public class EditorSelection {
}
