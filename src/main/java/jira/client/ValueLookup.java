package jira.client;

/**
 * Finds the item for a field value; isPresent tells whether the data carries that field at all.
 */
interface ValueLookup {
  boolean isPresent(IssueData data);

  /**
   * @return null if the data has no value for the field
   */
  ItemRef lookup(IssueData data, Transaction trans);
}
