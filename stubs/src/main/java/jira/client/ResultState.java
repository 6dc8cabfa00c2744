// Stand-in for the host application's state of one result key of a background task.
package jira.client;

public enum ResultState {
  DEFAULT
}
