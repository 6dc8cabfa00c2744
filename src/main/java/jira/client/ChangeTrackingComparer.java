/*
 * Compares a Long item-reference attribute between the old and new item versions and hands a
 * SingleEnumCustomField upload action to the sink, enabled only when the referenced ids differ.
 * The name and owner come from the change entry, and the converter turns ids into text.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.BadUtil;

import org.almworks.util.Util;

class ChangeTrackingComparer implements ChangeComparer {
  private final ValueConverter converter;

  public ChangeTrackingComparer(ValueConverter converter) {
    this.converter = converter;
  }

  @Override
  public void compare(Item oldItem, Item newItem, long changeId, DBAttribute<?> attribute, ActionStateSink actionStateSink) {
    DBAttribute<Long> valueAttribute = BadUtil.castScalar(Long.class, attribute);
    if (valueAttribute != null) {
      DBReader reader = oldItem.getReader();
      String name = (String) reader.getValue(changeId, FieldAttributes.fieldName);
      String owner = (String) reader.getValue(changeId, FieldAttributes.fieldOwner);
      // A missing reference counts as 0, so null against null is unchanged, and the newId > 0
      // check below keeps 0 from ever being converted to text.
      long oldId = Util.NN(oldItem.getValue(valueAttribute), 0L);
      long newId = Util.NN(newItem.getValue(valueAttribute), 0L);
      boolean changed = !Util.equals(oldId, newId);
      // The old item is passed only when the value changed, which makes create record the original
      // text and mark the action as tracked.
      FieldedUploadAction changeRecord = SingleEnumCustomField.create(name, owner,
        newId > 0 ? converter.toText(reader, newId) : null,
        changed ? oldItem.forItem(oldId) : null, valueAttribute, converter);
      actionStateSink.setActionEnabled(changeRecord, changed);
    }
  }
}
