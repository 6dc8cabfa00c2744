/*
 * Turns each loaded row into an item of the loader's type, keyed by the integer parsed from the
 * row's ID column, then lets the subclass copy the remaining columns.
 */
package jira.client;

/**
 * Base loader for entities that are identified by a type, an ID attribute and an ID column.
 */
public abstract class SimpleEntityLoader extends EntityListLoader {
  private final Attribute fieldType;
  private final ConfigKey idField;

  public SimpleEntityLoader(ItemProxy itemType, Attribute fieldType, ConfigKey idField) {
    super(itemType);
    this.fieldType = fieldType;
    this.idField = idField;
  }

  @Override
  protected Item createItem(Transaction trans, ConfigBase item) {
    String externalID = (String) item.get(idField);
    Integer internalID = IdUtil.parseId(externalID);
    // Unparsable IDs and failed lookups are logged and return null. EntityListLoader.load then
    // leaves that row out of the set.
    if (internalID == null) {
      DebugLog.error(new Object[] {"Missing ID", externalID, getType(), item});
      return null;
    }
    Item result = trans.getOrCreate(getType(), fieldType, internalID);
    if (result == null) {
      DebugLog.error(new Object[] {"Failed to create", internalID, getType(), item});
      return null;
    }
    updateItem(result, item);
    return result;
  }

  protected abstract void updateItem(Item item, ConfigBase data);
}
