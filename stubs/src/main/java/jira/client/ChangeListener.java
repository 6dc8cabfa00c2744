// Stand-in for the host application's change listener of a model.
package jira.client;

public interface ChangeListener {
  void onTrigger();
}
