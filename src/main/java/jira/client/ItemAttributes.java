package jira.client;

/**
 * Keys of the connector's items as the host knows them.
 */
public class ItemAttributes {
  /** The issue item type; views and viewers are registered for it. */
  public static final Object ISSUE = IssueSchema.TYPE;

  /** The help topic of the JIRA provider. */
  public static final HelpTopic HELP = new HelpTopic("jira");

  private ItemAttributes() {
  }
}
