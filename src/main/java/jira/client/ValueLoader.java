package jira.client;

/**
 * Creates the loader of a custom field's values for one field item.
 */
interface ValueLoader {
  /**
   * Makes a loader for the given field item and loader context.
   */
  DataLoader createLoader(Item configurationItem, LoaderContext context);
}
