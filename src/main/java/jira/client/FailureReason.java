package jira.client;

/**
 * The event category under which a failure is logged.
 */
public class FailureReason {
  private FailureReason() {
  }

  /**
   * A conflict is logged as a conflict, any other failure as an error.
   */
  public static IssueEnvironmentCategory categoryOf(AuthException e) {
    // Only ConflictException and its subclasses count as conflicts. Every other AuthException is
    // logged as an error.
    if (e instanceof ConflictException)
      return ProblemKind.CONFLICT;
    return IssueEnvironmentCategory.ERROR;
  }

  /**
   * The same as categoryOf.
   */
  public static IssueEnvironmentCategory of(AuthException e) {
    return categoryOf(e);
  }
}
