/*
 * Builds a text-date handler from a filter item's field attribute and name, or returns null if
 * either is missing. The handler, which forText may leave null, sits in the first slot of the
 * DateRange.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.util.BadUtil;

final class DateConstraintFactory implements ConstraintFactory {
  public DateRange create(Item filter) {
    DBAttribute attribute = BadUtil.getAttribute(filter.getReader(), (Long) filter.getValue(FieldAttributes.fieldItemRef));
    String name = (String) filter.getValue(FieldAttributes.fieldName);
    if (attribute == null || name == null)
      return null;
    return DateRange.create(DateConstraint.forText(attribute, name), null);
  }
}
