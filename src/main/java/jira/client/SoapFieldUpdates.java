/*
 * Collects field changes as SOAP field-value entries and appends them to a list the caller owns.
 * Each entry pairs a field id with an array of string values. Only fields with a SOAP name
 * mapping, plus the extra fields given to the constructor, are accepted. Strings pass as they are,
 * integers are written in decimal, and dates go through the output format; the read-side methods
 * return null or false.
 */
package jira.client;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Const;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

class SoapFieldUpdates implements IssueFields {
  /**
   * One shared array is sent for every field cleared with null, so it must never be modified.
   */
  private static final String[] EMPTY_VALUE = {""};
  private final Collection updates;
  private final Set updatableFields;
  private final DateFormat inputFormat;
  /**
   * Null until setDateFormat is called, which falls back to the input format when it is given
   * null.
   */
  private DateFormat outputFormat;

  public SoapFieldUpdates(DateFormat inputFormat, Collection updates, IssueField ... included) {
    this.inputFormat = (DateFormat) DebugLog.notNull(inputFormat, new Object[0]);
    this.updates = updates;
    // The required keys are the mapped field set combined with the extra fields; setField ignores
    // any field outside this set.
    updatableFields = SetUtil.combine(SoapFieldMapping.FIELD_NAMES_BY_FIELD.keySet(), Collections15.arrayList(included));
  }

  @Override
  public Set getRequiredKeys() {
    return updatableFields;
  }

  @Override
  public Map getValues() {
    return null;
  }

  @Override
  public boolean hasField(IssueField field) {
    return false;
  }

  @Override
  public Map getChanges() {
    return null;
  }

  @Override
  public void setDateFormat(DateFormat dateFormat) {
    outputFormat = Util.NN(dateFormat, inputFormat);
  }

  @Override
  public void setField(IssueField field, Object value) {
    if (!updatableFields.contains(field)) {
      assert false;
      return;
    }
    String id = SoapFieldMapping.getNameForKey(field);
    if (id == null) {
      Log.warn("cannot update field " + field + ": key is not updatable");
      assert false;
      return;
    }
    // Null here means a single value of an unsupported type, so the field is skipped and no entry
    // is added.
    String[] values = marshall(field, value);
    if (values == null) {
      Log.warn("cannot update field " + field + ": cannot marshall value");
      return;
    }
    FieldKeys fieldValue = new FieldKeys();
    fieldValue.put(FieldKeys.FIELD_ID_KEY, id);
    fieldValue.put(FieldKeys.FIELD_VALUES_KEY, values);
    updates.add(fieldValue);
  }

  @Override
  public void setListField(IssueField field, List value) {
    setField(field, (Object)value);
  }

  @Override
  public boolean matchesList(String listId, List udmis) {
    if (udmis == null)
      return false;
    FieldKeys fieldValue = new FieldKeys();
    fieldValue.put(FieldKeys.FIELD_ID_KEY, listId);
    // The list id and values are added directly, without the updatable-field check that setField
    // applies.
    fieldValue.put(FieldKeys.FIELD_VALUES_KEY, udmis.toArray(new String[udmis.size()]));
    updates.add(fieldValue);
    return true;
  }

  private String[] marshall(TypedKey field, Object value) {
    // A null integer field becomes -1: parentId then sends an empty array below, and other integer
    // fields send "-1".
    if (value == null && field.getValueClass() == Integer.class)
      value = -1;
    if (value == null)
      return EMPTY_VALUE;
    if (value instanceof List) {
      List list = (List) value;
      List marshalled = Collections15.arrayList(list.size());
      // Elements of unsupported types, and null elements, are dropped, so [1, null, "a"] gives
      // {"1", "a"}.
      for (Iterator ii = list.iterator(); ii.hasNext();) {
        Object o = ii.next();
        String m = marshallValue(field, o);
        if (m == null)
          continue;
        marshalled.add(m);
      }
      return (String[]) marshalled.toArray(new String[marshalled.size()]);
    } else {
      if (field == IssueField.parentId && value.equals(-1))
        return Const.EMPTY_STRINGS;
      else if(field == IssueField.estimateSecondsAlias) {
        try {
          // The value is parsed from its string form, so 3600 and "3600" both reach
          // formatEstimate, while "1h" sends no value.
          String convVal = FieldKeyUtil.formatEstimate(Integer.valueOf(String.valueOf(value)));
          return new String[] {convVal};
        } catch (NumberFormatException e) {
          Log.warn("cannot convert " + value);
          return Const.EMPTY_STRINGS;
        }
      }
      String m = marshallValue(field, value);
      return m == null ? null : new String[] {m};
    }
  }

  private String marshallValue(TypedKey field, Object v) {
    if (v instanceof String) {
      return (String) v;
    } else if (v instanceof Integer) {
      return Integer.toString(((Integer) v).intValue());
    } else if (v instanceof Date) {
      return FieldKeyUtil.formatDate((Date) v, outputFormat, field);
    } else {
      return null;
    }
  }
}
