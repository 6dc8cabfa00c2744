package jira.client;

/**
 * Schema of comment items: their type and the attributes that comments are stored and matched by.
 */
public class CommentKeys {
  public static final MasterAttribute TYPE = MasterAttribute.begin("types.comment").build();
  /** The issue the comment belongs to. */
  public static final LinkAttribute<Long> ISSUE = LinkAttribute.ref("comment.issue", null);
  /** The server's comment id; local comments not yet uploaded have none. */
  public static final LinkAttribute<Integer> ID = LinkAttribute.id("comment.id", null);
  public static final LinkAttribute<String> TEXT = LinkAttribute.text("comment.text", null);

  public static final ColumnKey<Long> AUTHOR = new ColumnKey<Long>("comment.author", Long.class);
  public static final ColumnKey<Long> EDITOR = new ColumnKey<Long>("comment.editor", Long.class);
  public static final ColumnKey<java.util.Date> CREATED = new ColumnKey<java.util.Date>("comment.created", java.util.Date.class);
  public static final ColumnKey<java.util.Date> UPDATED = new ColumnKey<java.util.Date>("comment.updated", java.util.Date.class);
  /** The group or project role the comment is visible to. */
  public static final ColumnKey<Long> LEVEL = new ColumnKey<Long>("comment.level", Long.class);

  /**
   * The stored comment of the issue with the server id, or null.
   */
  public static ItemRef find(ItemRef issue, int commentId) {
    // Matches type, issue and server id together, so the same comment id under another issue is
    // not found.
    return issue.getTransaction().find(TYPE, ISSUE, issue, ID, Integer.valueOf(commentId));
  }
}
