package jira.client;

/**
 * Problems found for an issue during a sync pass.
 */
public class ProblemKind extends IssueEnvironmentCategory {
  /** Local and server changes of the issue conflict. */
  public static final ProblemKind CONFLICT = new ProblemKind("conflict");

  private ProblemKind(String name) {
    super(name);
  }
}
