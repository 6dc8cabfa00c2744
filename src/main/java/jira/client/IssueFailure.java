/*
 * Holds, without checking them, the facts about one issue whose download failed: its local item,
 * key, error, sync settings and event category. It is used for reporting, and toString gives a
 * one-line summary.
 */
package jira.client;

/**
 * The download of one issue failed: the item, its key, the error and its category.
 */
public class IssueFailure {
  private final long item;
  private final String key;
  private final AuthException error;
  private final SyncSettings settings;
  private final IssueEnvironmentCategory category;

  public IssueFailure(long item, String key, AuthException error, SyncSettings settings, IssueEnvironmentCategory category) {
    this.item = item;
    this.key = key;
    this.error = error;
    this.settings = settings;
    this.category = category;
  }

  public long getItem() {
    return item;
  }

  public String getKey() {
    return key;
  }

  public AuthException getError() {
    return error;
  }

  public SyncSettings getSettings() {
    return settings;
  }

  public IssueEnvironmentCategory getCategory() {
    return category;
  }

  public String toString() {
    // A null error prints as "null", for example "failed ABC-1: null"; the key is printed as
    // given, even when null.
    return "failed " + key + ": " + (error == null ? null : error.getShortMessage());
  }
}
