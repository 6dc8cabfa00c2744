// Stand-in for the host application's titles of item editor windows, written from its callers.
package jira.client;

public class IssueTitles {
  /** Updates a window title from the edited item; the stand-in keeps the title as set. */
  public static final Object UPDATER = "issueTitle";

  private IssueTitles() {
  }

  /**
   * The prefix followed by the item's key when the item shows one.
   */
  public static String forItem(LoadedItem item, String prefix) {
    Object key = item.getModelValue(IssueKeys.KEY);
    return key == null ? prefix : prefix + " " + key;
  }
}
