// Stand-in for the host application's modes of an editor field.
package jira.client;

public enum Modes {
  INVISIBLE,
  ENABLED
}
