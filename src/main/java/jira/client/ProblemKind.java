package jira.client;

/**
 * Problems found for an issue during a sync pass.
 */
public class ProblemKind extends IssueEnvironmentCategory {
  /** Local and server changes of the issue conflict. */
  public static final ProblemKind CONFLICT = new ProblemKind("conflict");

  /**
   * Private, so the only kinds are the constants declared in this class. Each name is passed to
   * the category.
   */
  private ProblemKind(String name) {
    super(name);
  }

  /** The issue is deleted on the server. */
  public static final ProblemKind DELETED = new ProblemKind("deleted");
  /** The issue on the server is not in the state an upload step expects. */
  public static final ProblemKind WRONG_STATE = new ProblemKind("wrongState");
  /** A local value that the server does not accept. */
  public static final ProblemKind ILLEGAL_VALUE = new ProblemKind("illegalValue");
}
