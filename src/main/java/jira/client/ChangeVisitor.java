package jira.client;

/**
 * Receives the items changed in a sync pass.
 */
public interface ChangeVisitor {
  /**
   * Returns nothing, so a visitor cannot stop the pass or reject an item.
   */
  void visit(long item, ChangeType type);
}
