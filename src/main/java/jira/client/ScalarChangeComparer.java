/*
 * Shared change detection for plain scalar custom fields. The attribute is narrowed to the value
 * class, old and draft values are read by the subclass, and a SimpleFieldValue describing the
 * change is handed to the sink, enabled only when the values differ. Subclasses supply reading and
 * formatting, and the tracked flag is copied into each record.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.BadUtil;

import java.util.Date;

import org.almworks.util.Util;

abstract class ScalarChangeComparer implements ChangeComparer {
  /**
   * The string comparer is untracked and the date comparer is tracked; both hold only final
   * configuration and are shared.
   */
  public static final ChangeComparer STRING_COMPARER = new StringScalarComparer(String.class, false);
  public static final ChangeComparer DATE_COMPARER = new DateScalarComparer(Date.class, true);

  private final Class valueClass;
  private final boolean tracked;

  public ScalarChangeComparer(Class valueClass, boolean tracked) {
    this.valueClass = valueClass;
    this.tracked = tracked;
  }

  @Override
  public void compare(Item old, Item draft, long changeId, DBAttribute<?> attribute, ActionStateSink actionStateSink) {
    DBAttribute<?> valueAttribute = BadUtil.castScalar(valueClass, attribute);
    if (valueAttribute == null)
      return;
    // One change record is cached per attribute on the old item; later calls reuse it and only
    // compare the values again.
    SimpleFieldValue changeRecord = (SimpleFieldValue) UnsureValue.getUnsure(ItemVersion.of(old), valueAttribute, SimpleFieldValue.class);
    boolean changed;
    if (changeRecord == null) {
      // Name, owner and format are read from the change entry only on the first call, and the
      // record keeps the old value seen at that time.
      Item entry = old.forItem(changeId);
      String name = entry.getValue(FieldAttributes.fieldName);
      String owner = entry.getValue(FieldAttributes.fieldOwner);
      Object oldValue = readScalar(old, valueAttribute);
      Object newValue = readScalar(draft, valueAttribute);
      changed = !Util.equals(oldValue, newValue);
      changeRecord = new SimpleFieldValue(valueAttribute, oldValue, changed, name, owner, createFieldValue(entry),
        tracked);
      UnsureValue.putUnsure(ItemVersion.of(old), valueAttribute, changeRecord);
    } else
      changed = !Util.equals(readScalar(old, valueAttribute), readScalar(draft, valueAttribute));
    actionStateSink.setActionEnabled(changeRecord, changed);
  }

  protected abstract ValueFormat createFieldValue(Item changeEntry);

  protected abstract Object readScalar(Item item, DBAttribute<?> attribute);
}
