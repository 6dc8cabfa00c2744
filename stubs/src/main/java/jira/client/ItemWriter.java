// Stand-in for the host application's writer of a new item's attributes.
package jira.client;

import com.almworks.items.api.DBAttribute;

public interface ItemWriter {
  void setValue(DBAttribute attribute, Object value);
}
