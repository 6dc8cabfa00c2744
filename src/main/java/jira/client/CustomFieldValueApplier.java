/*
 * Takes each config's label map from custom field id to a collection of labels. It adds every
 * label as a LABEL value under the master attribute of the matching custom field item. Configs
 * without a map, ids without a field item, and fields without an attribute are skipped.
 */
package jira.client;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

class CustomFieldValueApplier implements EntityLoader {
  @Override
  public void load(Transaction context, String s, List list) {
    for(Iterator iterator = list.iterator(); iterator.hasNext();) {
      ConfigBase config = (ConfigBase)iterator.next();
      Map map = (Map)config.getValue(LabelKeys.labelMap);
      if(map == null || map.isEmpty())
        continue;
      for(Iterator iterator1 = map.entrySet().iterator(); iterator1.hasNext();) {
        Entry entry = (Entry)iterator1.next();
        IssueItem item = FieldKeys2.findCustomField(context, (String)entry.getKey());
        if(item == null)
          continue;
        MasterAttribute attribute = FieldKeys2.attributeOf(item);
        if(attribute == null)
          continue;
        // The loop body sits in the update clause: each label string in the entry's collection is
        // added once per iteration.
        for(Iterator iterator2 = ((Collection)entry.getValue()).iterator(); iterator2.hasNext(); context.addValue(attribute, FieldKeys2.LABEL, (String)iterator2.next()));
      }

    }

  }
}
