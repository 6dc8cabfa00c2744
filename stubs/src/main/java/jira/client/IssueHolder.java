// Stand-in for the host application's item views: what holds the items shown for one connection.
package jira.client;

import com.almworks.integers.LongList;

public interface IssueHolder {
  void setItems(LongList items);

  /**
   * The named properties of the holder (for example recent choices).
   */
  PropertyMap getProperties(String[] names);
}
