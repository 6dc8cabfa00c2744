// Stand-in for the maker's utility library class org.almworks.util.Failure, written from its callers.
package org.almworks.util;

/**
 * An unexpected failure: a message or a wrapped exception that the caller cannot handle.
 */
public class Failure extends RuntimeException {
  public Failure(String message) {
    super(message);
  }

  public Failure(Throwable cause) {
    super(cause);
  }
}
