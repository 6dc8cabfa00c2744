package jira.client;

/**
 * Schema of work log items: their type and attributes.
 */
public class WorklogAttributes {
  public static final MasterAttribute WORKLOG = MasterAttribute.begin("types.worklog").build();
  /** The issue the work log belongs to. */
  public static final LinkAttribute<Long> ISSUE = LinkAttribute.ref("worklog.issue", null);
  /** The server's work log id; local work logs not yet uploaded have none. */
  public static final LinkAttribute<Integer> ID = LinkAttribute.id("worklog.id", null);
  /**
   * Stored as java.util.Date values, like CREATED and UPDATED.
   */
  public static final LinkAttribute<java.util.Date> STARTED = new LinkAttribute<java.util.Date>("worklog.started", java.util.Date.class, null);
  /** Time spent, in seconds. */
  public static final LinkAttribute<Integer> DURATION = LinkAttribute.integer("worklog.timeSpent", null);
  public static final LinkAttribute<String> COMMENT = LinkAttribute.text("worklog.comment", null);
  /**
   * AUTHOR and UPDATE_AUTHOR are separate item references, so they can differ.
   */
  public static final LinkAttribute<Long> AUTHOR = LinkAttribute.ref("worklog.author", null);
  public static final LinkAttribute<Long> UPDATE_AUTHOR = LinkAttribute.ref("worklog.updateAuthor", null);
  public static final LinkAttribute<java.util.Date> CREATED = new LinkAttribute<java.util.Date>("worklog.created", java.util.Date.class, null);
  public static final LinkAttribute<java.util.Date> UPDATED = new LinkAttribute<java.util.Date>("worklog.updated", java.util.Date.class, null);
  /**
   * A reference to the role or group item that VisibilityResolver resolves. None means no
   * visibility level.
   */
  public static final LinkAttribute<Long> VISIBILITY = LinkAttribute.ref("worklog.visibility", null);
}
