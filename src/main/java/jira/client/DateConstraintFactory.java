package jira.client;

import com.almworks.items.api.DBAttribute;

final class DateConstraintFactory implements ConstraintFactory {
  public DateRange create(Item filter) {
    DBAttribute attribute = FieldAttributes.ATTRIBUTE.resolve(filter);
    String name = (String) filter.getValue(FieldAttributes.NAME);
    if (attribute == null || name == null)
      return null;
    // forText may return null; the resulting pair then holds null.
    return DateRange.create(DateConstraint.forText(attribute, name), null);
  }
}
