// Stand-in for the host application's listener of text field edits, written from its callers.
package jira.client;

public interface TextChangeListener {
  void onChange();
}
