/*
 * Compares two items for custom field changes. It walks the union of both items' attribute keys
 * and maps each attribute to a field id. If the field has a stored key, the attribute is handed to
 * that key's binding in the owning sync, falling back to its default handler, which reports
 * differences to the sink.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.AttributeMap;

import java.util.HashSet;
import java.util.Iterator;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class CustomFieldDiffer extends Action {
  final CustomFieldSync owner;

  CustomFieldDiffer(CustomFieldSync sync) {
    owner = sync;
  }

  @Override
  public void apply(Item item, Item other, ActionStateSink sink) {
    AttributeMap attributemap = item.getAttributes();
    AttributeMap attributemap1 = other.getAttributes();
    HashSet hashset = Collections15.hashSet();
    hashset.addAll(attributemap.keySet());
    hashset.addAll(attributemap1.keySet());
    DBReader reader = item.getReader();
    Iterator iterator = hashset.iterator();
    do
    {
      if(!iterator.hasNext())
        break;
      DBAttribute idx = (DBAttribute)iterator.next();
      long l = FieldAttributes.findFieldId(reader, idx);
      // Attributes that map to no field id above zero are not custom field values and are skipped.
      if(l <= 0L)
        continue;
      String s = (String)reader.getValue(l, FieldAttributes.KEY);
      // A field item without a key cannot be matched to a binding, so it is logged and skipped.
      if(s == null) {
        DebugLog.warning(new Object[] {
          "Custom field without key", Long.valueOf(l)
        });
        continue;
      }
      ((FieldBinding)Util.NN(owner.fieldsByKey.get(s), owner.defaultHandler)).compareChanges(item, other, l, idx, sink);
    } while(true);
  }
}
