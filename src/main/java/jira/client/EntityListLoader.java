/*
 * Base for loaders that rebuild the whole set of items of one type from loaded config rows. load
 * resets the type's item set and lets the subclass turn each row into an item. It adds the
 * non-null results, then calls afterLoad with the rebuilt set. The static helpers turn lists of
 * integer project ids into items through getOrCreate.
 */
package jira.client;

import java.util.ArrayList;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * Generic loader: replaces all entities of one type with the loaded ones, matching them by ID.
 */
public abstract class EntityListLoader implements EntityLoader {
  private final ItemProxy type;

  EntityListLoader(ItemProxy type) {
    this.type = type;
  }

  public static void setProjects(Item holder, Attribute parentField, List<Integer> linkedIds) {
    // A null list leaves the current value untouched. An empty list clears it.
    if (linkedIds == null)
      return; // field not available
    if (linkedIds.isEmpty())
      holder.setValue(parentField, (Object) null);
    else {
      List<Item> entities = resolveAll(holder.getTransaction(), Project.DB_TYPE, Project.ID, linkedIds);
      holder.setValue(parentField, entities);
    }
  }

  public static List<Item> resolveAll(Transaction transaction, ItemProxy entityType, Attribute idField, List<Integer> ids) {
    // Returns null, not an empty list, for null or empty input. Null ids and ids that getOrCreate
    // returns null for are dropped, so [3, null, 7] gives at most two items.
    if (ids == null || ids.isEmpty())
      return null;
    ArrayList<Item> result = Collections15.arrayList();
    for (Integer id : ids) {
      if (id == null)
        continue;
      Item linked = transaction.getOrCreate(entityType, idField, id);
      if (linked == null)
        continue;
      result.add(linked);
    }
    return result;
  }

  public ItemProxy getType() {
    return type;
  }

  @Override
  public void load(Transaction tr, String connectionID, List<ConfigBase> loaded) {
    ItemSet items = tr.getAll(type);
    // The set is reset before rows are added, so its contents come from this load.
    items.reset();
    for (ConfigBase f : loaded) {
      Item item = createItem(tr, f);
      if (item != null)
        items.add(item);
    }
    afterLoad(items);
  }

  protected abstract Item createItem(Transaction tr, ConfigBase t);

  /**
   * By default, does nothing. Override to take action when the entities are all there.
   */
  protected void afterLoad(ItemSet items) {}
}
