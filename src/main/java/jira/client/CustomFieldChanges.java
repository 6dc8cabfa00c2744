/*
 * Works out which requested custom field definitions are new or changed compared with the
 * definitions stored in the database, and writes those changes onto stored items. `load` reads the
 * stored schema and sorts each requested entry by key into added or modified; entries equal to the
 * stored one are dropped. It then freezes the three maps and runs the editable check before
 * returning, so any returned instance has passed that check. `collectItems` binds every modified
 * and added definition, saves its value into each item of the matching type while gathering
 * connection ids, and returns the merged definition list.
 */
package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.util.SyncAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import lombok.SneakyThrows;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class CustomFieldChanges {
  /**
   * Stored definitions keyed by field key, as collected from the schema; `modified` and `added`
   * hold requested definitions under the same kind of key.
   */
  private final Map existing;
  private final Map modified;
  private final Map added;
  private final EditableFields fieldStore;

  private CustomFieldChanges(Map existing, Map modified, Map added, EditableFields fieldStore) {
    this.existing = existing;
    this.modified = modified;
    this.added = added;
    this.fieldStore = fieldStore;
  }

  @SneakyThrows
  public static CustomFieldChanges load(DBReader reader, Map map) {
    Map existingByKey = Collections15.hashMap();
    Map modifiedByKey = Collections15.hashMap();
    Map addedByKey = Collections15.hashMap();
    SchemaLoader schema = SchemaLoader.load(reader);
    if(schema == null)
      throw ValidationHelper.failure();
    if(!FieldSchemas.collect(schema.getFields(), existingByKey))
      throw ValidationHelper.failure();
    for(Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
      Entry entry = (Entry)iterator.next();
      String s = (String)entry.getKey();
      Map value = (Map)entry.getValue();
      // For example, a requested key absent from the stored map goes to added; if it is present
      // and `Util.equals` reports a difference it goes to modified; if it is present and equal it
      // goes to neither.
      Map current = (Map)existingByKey.get(s);
      if(current == null)
        addedByKey.put(s, value);
      else
      if(!Util.equals(current, value))
        modifiedByKey.put(s, value);
    }

    EditableFields editableFields = new EditableFields();
    editableFields.load(reader);
    // The unmodifiable wrappers make the getters below return read-only views.
    CustomFieldChanges changes = new CustomFieldChanges(Collections.unmodifiableMap(existingByKey), Collections.unmodifiableMap(modifiedByKey), Collections.unmodifiableMap(addedByKey), editableFields);
    changes.checkEditable();
    return changes;
  }

  @SneakyThrows
  private void checkEditable() {
    // Only keys in modified are checked, so `existing.get(s)` finds a map, because modified keys
    // come only from entries found in existing.
    for(Iterator iterator = modified.keySet().iterator(); iterator.hasNext();) {
      String s = (String)iterator.next();
      Map map = (Map)existing.get(s);
      // The binding is read from the stored definition, so only fields that were already bound are
      // checked.
      Map binding = FieldMapKeys.BINDING.getFrom(map);
      if(binding != null) {
        List list = fieldStore.listEditable(s);
        // The first checked field with a non-empty editable list aborts the whole load.
        if(!list.isEmpty())
          throw buildEditError(list);
      }
    }

  }

  private ValidationHelper buildEditError(List list) {
    StringBuilder stringbuilder = new StringBuilder("Can not update editable fields:");
    Map map;
    String s;
    // The for-update clause runs after the body, so each entry's NAME is appended on its own line
    // after the header.
    for(Iterator iterator = list.iterator(); iterator.hasNext(); stringbuilder.append("\n").append(s)) {
      map = (Map)iterator.next();
      s = EditableFields.NAME.getFrom(map);
    }

    return new ValidationHelper(stringbuilder.toString());
  }

  /**
   * Modified definitions are written before added ones. The result holds each stored definition,
   * replaced by its modified version where there is one, followed by every added definition.
   */
  public List collectItems(ItemSource source, IdSet connections) {
    writeItems(source, modified, connections);
    writeItems(source, added, connections);
    ArrayList arraylist = Collections15.arrayList();
    for(Iterator iterator = existing.entrySet().iterator(); iterator.hasNext();) {
      Entry entry = (Entry)iterator.next();
      Map map = (Map)modified.get((String)entry.getKey());
      if(map == null)
        map = (Map)entry.getValue();
      arraylist.add(map);
    }

    arraylist.addAll(added.values());
    return arraylist;
  }

  /**
   * A `FieldException` from binding is rethrown as `ValidationHelper`, so binding and write
   * failures reach callers as one exception type.
   */
  @SneakyThrows
  private void writeItems(ItemSource source, Map map, IdSet connections) {
    for(Iterator iterator = map.values().iterator(); iterator.hasNext();) {
      Map fieldMap = (Map)iterator.next();
      FieldBinding binding;
      try {
        binding = FieldSchemas.bind(fieldMap, FieldSchemas.defaults);
      } catch (FieldException e) {
        throw new ValidationHelper(e);
      }
      Iterator iterator1 = source.items(fieldStore.typeOf(FieldMapKeys.KEY.getFrom(fieldMap))).iterator();
      while (iterator1.hasNext()) {
        ItemEntity entity = (ItemEntity) iterator1.next();
        // Non-null connection ids of the touched items are collected into the caller's set before
        // each value is saved.
        Long connection = (Long) entity.get(SyncAttributes.CONNECTION);
        if (connection != null)
          connections.add(connection);
        binding.saveValue(entity);
      }
    }

  }

  public Map getModified() {
    return modified;
  }

  public Map getAdded() {
    return added;
  }

  public Map getExisting() {
    return existing;
  }
}
