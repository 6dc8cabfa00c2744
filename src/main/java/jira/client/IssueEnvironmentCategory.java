package jira.client;

/**
 * The kind of an event logged for an issue during a sync pass.
 */
public class IssueEnvironmentCategory {
  public static final IssueEnvironmentCategory DEFAULT = new IssueEnvironmentCategory("default");
  public static final IssueEnvironmentCategory ERROR = new IssueEnvironmentCategory("error");

  private final String name;

  /**
   * Subclasses may add kinds. There is no equals, so kinds compare by identity.
   */
  protected IssueEnvironmentCategory(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
