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
}
