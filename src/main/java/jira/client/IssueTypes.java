package jira.client;

/**
 * Checks on issue types.
 */
public class IssueTypes {
  private IssueTypes() {
  }

  /**
   * True when the type's sub-task flag equals the expected one.
   */
  public static boolean matchesSubtask(IssueTypeKey type, boolean subtask) {
    // False matches false as well: a top-level type matches when subtask is false. A null type
    // fails here.
    return type.isSubtask() == subtask;
  }
}
