package jira.client;

import org.almworks.util.Util;

/**
 * Pairs a comment item id with the trimmed non-empty text a candidate comment must have.
 */
class CustomFieldMatcher {
  private final long sourceId;
  private final String expectedValue;

  CustomFieldMatcher(long sourceId, String expectedValue) {
    this.sourceId = sourceId;
    this.expectedValue = expectedValue;
  }

  /**
   * Binds the event's comments to the matching local comment items.
   */
  public static void registerMatcher(ChangeEvent event) {
    new CustomFieldMatcherLoader(CommentKeys.TYPE, CommentKeys.ISSUE).relink(event);
  }

  public long getSourceId() {
    return sourceId;
  }

  /**
   * @return true if the item has an id and its text equals the expected value
   */
  public boolean matches(IssueItem item) {
    // Items without an id never match, whatever their text.
    Integer sourceId = item.getValue(CommentKeys.ID);
    if (sourceId == null)
      return false;
    return Util.equals(item.getValue(CommentKeys.TEXT), expectedValue);
  }
}
