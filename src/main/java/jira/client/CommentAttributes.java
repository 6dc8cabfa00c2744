/*
 * Binds each comment key to its database attribute, which queries and uploads use to read comment
 * items.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * The database attributes of comment items, bound from CommentKeys.
 */
public class CommentAttributes {
  public static final DBAttribute ISSUE = JiraDbAccess.attributeOf(CommentKeys.ISSUE);
  public static final DBAttribute TEXT = JiraDbAccess.attributeOf(CommentKeys.TEXT);
  public static final DBAttribute ID = JiraDbAccess.attributeOf(CommentKeys.ID);
  /**
   * LEVEL comes from a column key, the other three from link attributes.
   */
  public static final DBAttribute LEVEL = JiraDbAccess.attributeOf(CommentKeys.LEVEL);
}
