package jira.client;

import java.util.Collections;
import java.util.List;

import org.almworks.util.TypedKey;

/**
 * The work logs a loaded issue shows.
 */
class IssueWorkLogs {
  /** Under this key a loaded issue shows its work log items (LinkedItem). */
  static final TypedKey WORKLOGS = TypedKey.create("issue/worklogs");

  private IssueWorkLogs() {
  }

  /**
   * Empty when the issue shows none.
   */
  static List getWorkLogs(LoadedItem issue) {
    List worklogs = (List) issue.getModelValue(WORKLOGS);
    // A missing value gives the shared immutable empty list, so callers must not add to the
    // result.
    return worklogs == null ? Collections.EMPTY_LIST : worklogs;
  }
}
