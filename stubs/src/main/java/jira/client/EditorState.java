// Stand-in for the host application's state of an open editor passed to field definitions, written from its callers.
package jira.client;

public class EditorState {
}
