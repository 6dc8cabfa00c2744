/*
 * A commit step that stores the panel's choices on its item. Every unchecked entry contributes its
 * field id, the second element of the pair, to a list that is written as the hidden-fields
 * setting. Nothing is written when the item no longer exists, and completion needs no handling.
 */
package jira.client;

import com.almworks.items.api.DBResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;

class FieldsConfigUpdate implements SyncStep {
  final HashMap states;
  final FieldsConfigPanel owner;

  FieldsConfigUpdate(FieldsConfigPanel fieldsConfigPanel, HashMap states) {
    owner = fieldsConfigPanel;
    this.states = states;
  }

  public void apply(ItemSource itemSource) {
    ItemEntity item = itemSource.getItem(owner.itemId);
    if (!item.exists()) return;
    List disabledFields = Collections15.arrayList();
    for (Iterator ii = states.entrySet().iterator(); ii.hasNext();) {
      Map.Entry entry = (Map.Entry) ii.next();
      DateRange fieldCol = (DateRange) entry.getKey();
      // Checked entries are left out, so the written list names only hidden fields.
      boolean checked = (Boolean) entry.getValue();
      if (!checked) {
        disabledFields.add((Long) fieldCol.getSecond());
      }
    }
    EditorSettings.HIDDEN_FIELDS.write(item, disabledFields);
  }

  public void onFinished(DBResult dbResult) {
  }
}
