package jira.client;

import com.almworks.items.api.DBReader;

/**
 * Turns the values of an enumerated custom field into the text the server knows them by: a stored
 * option item, or a value received from the server.
 */
public interface ValueConverter {
  /**
   * The item is the id of a stored option item, read through the given reader.
   */
  String toText(DBReader reader, long item);

  String fieldValueToText(FieldValue value);
}
