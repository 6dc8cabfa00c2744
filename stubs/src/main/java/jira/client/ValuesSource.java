// Stand-in for the host application's source of attribute values a context item offers for new items, written from its callers.
package jira.client;

public interface ValuesSource {
  /**
   * The values, or null when this source has none.
   */
  ItemValues getValues(boolean strict);

  ContextItem getParent();
}
