package jira.client;

import org.almworks.util.Util;

/**
 * The kind of an issue item: a sub-task (it has a parent) or a top-level issue.
 */
public class ItemKinds {
  public static final ItemKinds ISSUE = new ItemKinds("issue");
  public static final ItemKinds SUBTASK = new ItemKinds("subtask");

  private final String name;

  private ItemKinds(String name) {
    this.name = name;
  }

  public static ItemKinds of(Item item) {
    // A missing parent counts as 0, so only a positive parent id makes the item a sub-task.
    return Util.NN((Long) item.getValue(IssueAttributes.PARENT), 0L) > 0 ? SUBTASK : ISSUE;
  }

  public String toString() {
    return name;
  }
}
