package jira.client;

/**
 * Help of the issue editor.
 */
class IssueHelp {
  static final HelpTopic TOPIC = new HelpTopic("jira.issueEditor");

  /**
   * The class holds only the topic and is never instantiated.
   */
  private IssueHelp() {
  }
}
