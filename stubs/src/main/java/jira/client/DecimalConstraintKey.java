// Stand-in for the host application's query constraint: a decimal attribute compared with a value.
package jira.client;

import java.math.BigDecimal;

import com.almworks.items.api.DBAttribute;
import org.almworks.util.TypedKey;

public class DecimalConstraintKey implements Constraint {
  public static final TypedKey<DecimalConstraintKey> KEY = TypedKey.create("decimal");

  /** Comparisons of the attribute's value with the constraint's value. */
  public static final TypedKey EQUAL = TypedKey.create("=");
  public static final TypedKey GREATER = TypedKey.create(">");
  public static final TypedKey GREATER_OR_EQUAL = TypedKey.create(">=");
  public static final TypedKey LESS = TypedKey.create("<");
  public static final TypedKey LESS_OR_EQUAL = TypedKey.create("<=");

  private final DBAttribute attribute;
  private final TypedKey comparison;
  private final BigDecimal value;

  public DecimalConstraintKey(DBAttribute attribute, TypedKey comparison, BigDecimal value) {
    this.attribute = attribute;
    this.comparison = comparison;
    this.value = value;
  }

  public TypedKey getType() {
    return KEY;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public TypedKey getComparison() {
    return comparison;
  }

  public BigDecimal getValue() {
    return value;
  }

  public String toString() {
    return attribute + " " + comparison + " " + value;
  }
}
