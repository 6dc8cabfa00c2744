/*
 * Builds a decimal handler from a filter item's field attribute and name, placed in the first slot
 * of a DateRange with a null second slot. Returns null if either value is missing.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.BadUtil;

final class DecimalConstraintFactory implements ConstraintFactory {
  public DateRange create(Item filter) {
    DBAttribute attribute = BadUtil.getAttribute(filter.getReader(), (Long) filter.getValue(FieldAttributes.fieldItemRef));
    String name = (String) filter.getValue(FieldAttributes.fieldName);
    if (attribute == null || name == null) {
      return null;
    }
    return DateRange.create(new DecimalConstraint(attribute, name), null);
  }
}
