/*
 * Compares one typed scalar attribute between the old and new items and hands a TypedCustomField
 * upload action to the sink, enabled only when the values differ. Each shared instance pairs a
 * value class with a function that picks the ValueFormat from the change entry: STRING and LABELS
 * always use one fixed format, and the others use selectors. Name and owner come from the change
 * entry, and no record is kept between calls.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.BadUtil;

import java.math.BigDecimal;

import org.almworks.util.Util;

class TypedChangeComparer implements ChangeComparer {
  /**
   * The constant function ignores the change entry and always gives the text format.
   */
  public static final ChangeComparer STRING = new TypedChangeComparer(String.class, CollectionUtil.constant(ValueFormat.TEXT)
    .toFunction());

  public static final ChangeComparer DECIMAL = new TypedChangeComparer(BigDecimal.class, ValueFormat.DECIMAL_SELECTOR);

  public static final ChangeComparer INTEGER = new TypedChangeComparer(Integer.class, ValueFormat.INTEGER_SELECTOR);

  /** Days, sent as dates in the field's format. */
  public static final ChangeComparer DAY = new TypedChangeComparer(Integer.class, ValueFormat.DAY_SELECTOR);

  /** Labels kept as one text, sent as a word each. */
  public static final ChangeComparer LABELS = new TypedChangeComparer(String.class, CollectionUtil.constant(ValueFormat.LABELS)
    .toFunction());

  private final Class valueClass;
  private final Function1 formatter;

  /**
   * The formatter is invoked with the change entry and must return a ValueFormat, since compare
   * casts its result.
   */
  private TypedChangeComparer(Class valueClass, Function1 formatter) {
    this.valueClass = valueClass;
    this.formatter = formatter;
  }

  @Override
  public void compare(Item oldItem, Item newItem, long changeId, DBAttribute<?> attribute, ActionStateSink actionStateSink) {
    DBAttribute<?> valueAttribute = BadUtil.castScalar(valueClass, attribute);
    Item changeEntry = oldItem.forItem(changeId);
    ValueFormat format = (ValueFormat) formatter.invoke(changeEntry);
    if (valueAttribute == null)
      return;
    String name = changeEntry.getValue(FieldAttributes.fieldName);
    String owner = changeEntry.getValue(FieldAttributes.fieldOwner);
    Object oldValue = oldItem.getValue(valueAttribute);
    Object newValue = newItem.getValue(valueAttribute);
    boolean changed = !Util.equals(oldValue, newValue);
    // An unchanged record carries no original value and is untracked; a changed record keeps the
    // old value and is tracked.
    FieldedUploadAction changeRecord = changed ?
      createChangedRecord(valueAttribute, format, name, owner, newValue, oldValue) :
      createUnchangedRecord(valueAttribute, format, name, owner, newValue);
    actionStateSink.setActionEnabled(changeRecord, changed);
  }

  private FieldedUploadAction createUnchangedRecord(DBAttribute<?> attribute, ValueFormat format, String name,
    String owner, Object newValue)
  {
    return new TypedCustomField(name, owner, format, newValue, null, attribute, false);
  }

  private FieldedUploadAction createChangedRecord(DBAttribute<?> attribute, ValueFormat format, String name,
    String owner, Object newValue, Object oldValue)
  {
    return new TypedCustomField(name, owner, format, newValue, oldValue, attribute, true);
  }
}
