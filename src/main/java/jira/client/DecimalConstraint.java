/*
 * Turns a comparison constraint on one decimal attribute into a field search. Its key is the
 * prefix plus a direction suffix, and its value is the number in plain notation. matches compares
 * the attribute by identity, and apply rechecks that before building the criterion.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;

import java.math.BigDecimal;

import org.almworks.util.TypedKey;
import org.almworks.util.Util;

public class DecimalConstraint implements ConstraintHandler {
  public static final ConstraintFactory FACTORY = new DecimalConstraintFactory();

  private final DBAttribute attribute;
  private final String keyPrefix;

  public DecimalConstraint(DBAttribute attribute, String keyPrefix) {
    this.attribute = attribute;
    this.keyPrefix = keyPrefix;
  }

  public boolean apply(SearchContext context, Constraint constraint, boolean negation) {
    if (!matches(constraint))
      return false;
    // negation is not implemented; the constraint is accepted without effect
    if (negation)
      return true;
    DecimalConstraintKey c = Util.cast(DecimalConstraintKey.class, constraint);
    BigDecimal decimal = c.getValue();
    if (decimal == null)
      return false;
    String key = keyPrefix;
    TypedKey key1 = c.getComparison();
    // Greater and greater-or-equal both map to ":greaterThan", less and less-or-equal map to
    // ":lessThan", and any other comparison keeps the bare prefix.
    if (key1 == DecimalConstraintKey.GREATER || key1 == DecimalConstraintKey.GREATER_OR_EQUAL)
      key += ":greaterThan";
    else if (key1 == DecimalConstraintKey.LESS || key1 == DecimalConstraintKey.LESS_OR_EQUAL)
      key += ":lessThan";
    // toPlainString avoids exponent notation, so 1E+3 is sent as 1000.
    SearchCriterion condition = SearchQueries.forField(key, decimal.toPlainString());
    context.addConstraint(condition);
    return true;
  }

  public boolean matches(Constraint constraint) {
    DecimalConstraintKey c = Util.castNullable(DecimalConstraintKey.class, constraint);
    return c != null && attribute == c.getAttribute();
  }
}
