// Stand-in for the host application's one-argument callback.
package jira.client;

public interface Procedure {
  void invoke(Object argument);
}
