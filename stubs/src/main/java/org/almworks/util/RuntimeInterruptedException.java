// Stand-in for the maker's utility library class org.almworks.util.RuntimeInterruptedException, written from its callers.
package org.almworks.util;

/**
 * Carries an InterruptedException through code that does not declare it.
 */
public class RuntimeInterruptedException extends RuntimeException {
  public RuntimeInterruptedException(InterruptedException cause) {
    super(cause);
  }
}
