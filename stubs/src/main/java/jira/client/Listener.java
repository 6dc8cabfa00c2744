// Stand-in for the host application's listener of a field model's choices, written from its callers.
package jira.client;

public interface Listener {
  void accept(DataSource data, PropertyMap properties);
}
