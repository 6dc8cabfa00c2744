/*
 * Picks the side of a date that a search matches; fromName throws IllegalArgumentException for an
 * unknown name.
 */
package jira.client;

public enum DateSearchMode {
  SEARCH_AFTER,
  SEARCH_BEFORE;

  public static DateSearchMode[] copyValues() {
    return values().clone();
  }

  public static DateSearchMode fromName(String name) {
    return Enum.valueOf(DateSearchMode.class, name);
  }
}
