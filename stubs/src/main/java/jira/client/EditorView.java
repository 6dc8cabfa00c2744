// Stand-in for the host application's editor view that an action context is built for.
package jira.client;

public class EditorView {
}
