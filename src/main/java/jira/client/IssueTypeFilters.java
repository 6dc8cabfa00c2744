package jira.client;

/**
 * Filters of issue type items by their sub-task flag.
 */
public class IssueTypeFilters {
  /** Types of top-level issues. */
  public static final ElementFilter PARENT_TYPES = new ElementFilter() {
    public boolean isAccepted(Object object) {
      // The flag tells IssueFilters which kind to accept: true here for top-level types, false
      // below for sub-tasks.
      return IssueFilters.accepts(object, true);
    }
  };

  /** Sub-task types. */
  public static final ElementFilter SUBTASK_TYPES = new ElementFilter() {
    public boolean isAccepted(Object object) {
      return IssueFilters.accepts(object, false);
    }
  };

  private IssueTypeFilters() {
  }
}
