/*
 * Reads one item's value from the database by its id.
 */
package jira.client;

import com.almworks.items.api.DBReader;

public interface ValueReader {
  public Object read(DBReader reader, Long item);
}
