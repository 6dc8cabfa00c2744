package jira.client;

import com.almworks.items.api.DBAttribute;

final class DecimalConstraintFactory implements ConstraintFactory {
  /**
   * Returns null for filters lacking an attribute or a name.
   */
  public DateRange create(Item filter) {
    DBAttribute attribute = FieldAttributes.ATTRIBUTE.resolve(filter);
    String name = (String) filter.getValue(FieldAttributes.NAME);
    if (attribute == null || name == null) {
      return null;
    }
    return DateRange.create(new DecimalConstraint(attribute, name), null);
  }
}
