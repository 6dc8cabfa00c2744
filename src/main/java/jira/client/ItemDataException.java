package jira.client;

import java.util.Arrays;

/**
 * A stored item lacks data that an operation needs.
 */
public class ItemDataException extends Exception {
  public ItemDataException(String message) {
    super(message);
  }

  public static ItemDataException create(String message, Object... details) {
    // The details are appended as a list: create("no key", 5, "x") gives "no key [5, x]".
    return new ItemDataException(message + " " + Arrays.asList(details));
  }
}
