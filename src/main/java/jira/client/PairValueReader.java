/*
 * Reads an item's id attribute and text attribute together as one pair, returning null for a null,
 * zero or negative item id. collectValues gathers the id attribute across a list of versions.
 */
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;

import java.util.List;

public class PairValueReader implements ValueReader {
  private final DBAttribute<Long> idAttribute;
  private final DBAttribute<String> valueAttribute;

  public PairValueReader(DBAttribute<Long> idAttr, DBAttribute<String> valueAttr) {
    idAttribute = idAttr;
    valueAttribute = valueAttr;
  }

  @Override
  public DateRange read(DBReader reader, Long item) {
    if (item != null && item > 0)
      return DateRange.of((Object) reader.getValue(item, idAttribute), reader.getValue(item, valueAttribute));
    return null;
  }

  public List collectValues(DBReader reader, LongList versions) {
    return idAttribute.collectValues(versions, reader);
  }
}
