package jira.client;

/**
 * Keys every identity of a stored item may carry.
 */
public class CommonKeys {
  /**
   * The local item id.
   */
  public static final LinkAttribute<Long> itemId = LinkAttribute.ref("common.itemId", null);
}
