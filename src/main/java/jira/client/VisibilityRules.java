package jira.client;

/**
 * Rules that run last when an upload is prepared.
 */
public class VisibilityRules {
  /**
   * Enables no upload action of its own: the visibility of the issue is uploaded as the security
   * level.
   */
  public static final Action visibilityRule = new CompositeAction();

  /**
   * Holds static rules only.
   */
  private VisibilityRules() {
  }
}
