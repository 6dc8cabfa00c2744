package jira.client;

/**
 * Makes the entity loader for a custom field whose values are entities (options, versions, users):
 * given the field's key text and the database attribute that holds its values.
 */
interface EntityLoaderFactory {
  /**
   * EntityDataLoader calls this each time its getLoader is asked for a loader.
   */
  EntityLoader createLoader(String fieldKey, com.almworks.items.api.DBAttribute<?> attribute);
}
