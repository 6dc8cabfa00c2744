// Stand-in for the host application's query constraint: an attribute equal to any of several item values.
package jira.client;

import java.util.List;

import com.almworks.items.api.DBAttribute;
import org.almworks.util.TypedKey;

public class MultiValueConstraint implements Constraint {
  public static final TypedKey<MultiValueConstraint> KEY = TypedKey.create("multiValue");

  private final DBAttribute attribute;
  private final List<Long> values;

  public MultiValueConstraint(DBAttribute attribute, List<Long> values) {
    this.attribute = attribute;
    this.values = values;
  }

  public TypedKey getType() {
    return KEY;
  }

  public DBAttribute getAttribute() {
    return attribute;
  }

  public List<Long> getValues() {
    return values;
  }

  public String toString() {
    return attribute + " in " + values;
  }
}
