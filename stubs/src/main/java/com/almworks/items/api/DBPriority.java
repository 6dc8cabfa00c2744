// Stand-in for the maker's item database library (com.almworks.items.api): priority of a transaction, written from its callers.
package com.almworks.items.api;

public enum DBPriority {
  FOREGROUND,
  BACKGROUND
}
