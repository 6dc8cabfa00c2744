// Stand-in for the host application's listener of model updates, written from its callers.
package jira.client;

public interface UpdateListener {
  void onUpdate();
}
