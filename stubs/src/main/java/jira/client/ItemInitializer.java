// Stand-in for the host application's hook that sets the first attributes of an item created in an editor.
package jira.client;

public interface ItemInitializer {
  void initAttributes(EditModelState attrs, ItemWriter setter);
}
