// Stand-in for the host application's layout kinds of a field editor: one text line, or several lines.
package jira.client;

public enum LayoutKind {
  SINGLE_LINE,
  MULTI_LINE
}
