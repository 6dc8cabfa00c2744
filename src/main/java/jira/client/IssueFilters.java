package jira.client;

import java.util.Collection;

/**
 * Filters of upload actions.
 */
public class IssueFilters {
  private IssueFilters() {
  }

  /**
   * Accepts everything not in the collection; a null collection excludes nothing.
   */
  public static ElementFilter excluding(final Collection excluded) {
    return new ElementFilter() {
      public boolean isAccepted(Object object) {
        // A null collection accepts everything.
        return excluded == null || !excluded.contains(object);
      }
    };
  }

  /**
   * The issue's parent item, or 0 when it has none.
   */
  public static long getParentId(Item issue) {
    Long parent = (Long) issue.getValue(IssueAttributes.PARENT);
    // 0 stands for "no parent", so an item numbered 0 cannot be told apart from none.
    return parent == null ? 0 : parent;
  }

  /**
   * For an issue type (a key or an item): with parents true, accepts the types of top-level
   * issues, otherwise the sub-task types. Anything else is not accepted.
   */
  public static boolean accepts(Object type, boolean parents) {
    boolean subtask;
    if (type instanceof IssueTypeKey)
      subtask = ((IssueTypeKey) type).isSubtask();
    else if (type instanceof Item)
      subtask = Boolean.TRUE.equals(((Item) type).get(IssueType.SUBTASK));
    else
      return false;
    // A sub-task type with parents false is accepted; with parents true it is not.
    return parents != subtask;
  }
}
