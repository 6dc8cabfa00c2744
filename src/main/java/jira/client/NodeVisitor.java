package jira.client;

/**
 * Called while a markup tree is walked to text: once per text piece and on entering and leaving
 * each element. Per-document data is kept in the VisitorState passed along.
 */
public interface NodeVisitor {
  /**
   * Called on entering an element; returning false skips the element's children (endTag is still
   * called).
   */
  boolean startTag(StringBuffer out, Object node, VisitorState state);

  /**
   * Called once for each startTag call, after the element's children, if any, were visited.
   */
  void endTag(StringBuffer out, Object node, VisitorState state);

  /**
   * Called for a text node; text is the node's normalized text.
   */
  void text(StringBuffer out, Object node, String text, VisitorState state);
}
