/*
 * Reads one string attribute of an item through a DBReader, giving null when the item id is null,
 * zero or negative.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

public class StringValueReader implements ValueReader {
  private final DBAttribute<String> attribute;

  public StringValueReader(DBAttribute<String> attribute) {
    this.attribute = attribute;
  }

  @Override
  public String read(DBReader reader, Long item) {
    return item == null || item <= 0 ? null : reader.getValue(item, attribute);
  }
}
