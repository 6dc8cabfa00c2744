/*
 * Maps date-marker constraints (after or before a date) on one attribute to search criteria.
 * findRange looks for an AFTER marker and then a BEFORE marker on this handler's attribute. It
 * packs the date together with a flag that is true for "after". Under negation, apply inverts that
 * bound, then passes date and flag to the DateFactory, which builds the criterion. The static
 * instances use DateSearchFactory for fixed issue fields, while forText builds handlers whose
 * criteria are text queries made by TextDateFormatter.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.Calendar;
import java.util.Date;

import org.almworks.util.TypedKey;

public class DateConstraint implements ConstraintHandler {
  public static final ConstraintFactory FACTORY = new DateConstraintFactory();

  public static final DateConstraint FIRST_DATE = forField(IssueField.created, ItemAttributes.CREATED);
  public static final DateConstraint SECOND_DATE = forField(IssueField.updated, ItemAttributes.UPDATED);
  public static final DateConstraint THIRD_DATE = forField(IssueField.due, ItemAttributes.DUE);
  public static final DateConstraint FOURTH_DATE = forField(IssueField.resolved, ItemAttributes.RESOLVED);

  private final DBAttribute attribute;
  private final DateFactory dateFactory;

  private DateConstraint(DBAttribute attribute, DateFactory dateFactory) {
    this.attribute = attribute;
    this.dateFactory = dateFactory;
  }

  private static DateConstraint forField(IssueField field, DBAttribute attribute) {
    return new DateConstraint(attribute, new DateSearchFactory(field));
  }

  /**
   * After a debug check, returns null unless the attribute is scalar and holds Integer or Date
   * values.
   */
  public static DateConstraint forText(DBAttribute attribute, String field) {
    if (!DebugLog.check(attribute.getComposition() == DBAttribute.ScalarComposition.SCALAR, attribute, attribute.getComposition()))
      return null;
    if (!DebugLog.check(attribute.getScalarClass() == Integer.class || attribute.getScalarClass() == Date.class, attribute, attribute.getScalarClass()))
      return null;
    return new DateConstraint(attribute, new TextDateFormatter(field));
  }

  public boolean matches(Constraint constraint) {
    return findRange(constraint) != null;
  }

  public boolean apply(SearchContext context, Constraint constraint, boolean negation) {
    DateRange range = findRange(constraint);
    if (range == null)
      return false;
    Date date = (Date) range.getFirst();
    Boolean after = (Boolean) range.getSecond();

    if (negation) {
      // negated bound: shift the date by one day and flip the direction
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // A negated "after day D" becomes "before day D-1", and a negated "before day D" becomes
      // "after day D+1".
      calendar.add(Calendar.DAY_OF_YEAR, after ? -1 : 1);
      date = calendar.getTime();
      after = !after;
    }
    SearchCriterion criterion = (SearchCriterion)dateFactory.invoke(date, after);
    context.addConstraint(criterion);
    return true;
  }

  private DateRange findRange(Constraint constraint) {
    DateMarkerConstraint after = findMarker(constraint, DateMarkerConstraint.AFTER);
    DateMarkerConstraint before = findMarker(constraint, DateMarkerConstraint.BEFORE);

    if (after == null && before == null)
      return null;

    // When both markers exist, the AFTER one wins and the flag is true.
    Object marker = after != null ? after : before;
    Date date = ((DateMarkerConstraint) marker).getDate();
    return DateRange.create(date, after != null);
  }

  /**
   * Returns the marker for key only if it is attached to this handler's attribute; otherwise
   * returns null.
   */
  private DateMarkerConstraint findMarker(Constraint constraint, TypedKey key) {
    DateMarkerConstraint after = (DateMarkerConstraint) Constraints.cast(key, constraint);
    if (after == null) return null;
    DBAttribute afterAttribute = after.getAttribute();
    return (attribute.equals(afterAttribute)) ? after : null;
  }
}
