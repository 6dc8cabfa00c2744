package jira.client;

/**
 * The key of a local issue type item, with its sub-task flag.
 */
public class IssueTypeKey implements ItemKey {
  private final long item;
  private final boolean subtask;

  public IssueTypeKey(long item, boolean subtask) {
    this.item = item;
    this.subtask = subtask;
  }

  public long getItem() {
    return item;
  }

  public boolean isSubtask() {
    return subtask;
  }

  public String toString() {
    // For example, item 42 flagged as a sub-task prints "issueType:42 (sub-task)".
    return "issueType:" + item + (subtask ? " (sub-task)" : "");
  }
}
