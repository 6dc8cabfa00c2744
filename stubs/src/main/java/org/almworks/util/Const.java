// Stand-in for the maker's utility library class org.almworks.util.Const, written from its callers.
package org.almworks.util;

public class Const {
  public static final String[] EMPTY_STRINGS = new String[0];

  private Const() {
  }
}
