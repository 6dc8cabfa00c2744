package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Loads the values of an entity-valued custom field through the entity loader its factory makes.
 */
class EntityDataLoader implements DataLoader {
  private final String fieldKey;
  private final DBAttribute<?> attribute;
  private final EntityLoaderFactory loaderFactory;

  EntityDataLoader(String fieldKey, DBAttribute<?> attribute, EntityLoaderFactory loaderFactory) {
    this.fieldKey = fieldKey;
    this.attribute = attribute;
    this.loaderFactory = loaderFactory;
  }

  /**
   * The factory is asked on every call. This class keeps no loader of its own.
   */
  public EntityLoader getLoader() {
    return loaderFactory.createLoader(fieldKey, attribute);
  }

  public String toString() {
    return "EntityDataLoader(" + fieldKey + ", " + attribute + ")";
  }
}
