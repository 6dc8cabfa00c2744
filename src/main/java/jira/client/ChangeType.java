package jira.client;

/**
 * Whether a synchronized item was created or changed in this pass.
 */
public enum ChangeType {
  /**
   * Only two kinds, so this type cannot report an item removed in the pass.
   */
  NEW,
  CHANGED
}
