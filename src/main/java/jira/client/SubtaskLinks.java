package jira.client;

/**
 * The link of a sub-task to its parent issue, as the local item keeps it.
 */
class SubtaskLinks {
  /**
   * The item of the parent, or 0 when the issue is not a sub-task.
   */
  static long parentIdOf(Item item) {
    Long parent = (Long) item.getValue(ItemAttributes.PARENT);
    return parent == null ? 0 : parent.longValue();
  }
}
