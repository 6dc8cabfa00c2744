// Stand-in for the host application's query constraint: an attribute equal to one item value.
package jira.client;

import com.almworks.items.api.DBAttribute;
import org.almworks.util.TypedKey;

/**
 * Pairs an attribute with one Long value, reports KEY as its type, and prints as "attribute =
 * value".
 */
public class SingleValueConstraint implements Constraint {
  public static final TypedKey<SingleValueConstraint> KEY = TypedKey.create("singleValue");

  private final DBAttribute attribute;
  private final Long value;

  public SingleValueConstraint(DBAttribute attribute, Long value) {
    this.attribute = attribute;
    this.value = value;
  }

  public TypedKey getType() {
    return KEY;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public Long getValue() {
    return value;
  }

  public String toString() {
    return attribute + " = " + value;
  }
}
