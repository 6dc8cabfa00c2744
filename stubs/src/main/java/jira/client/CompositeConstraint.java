// Stand-in for the host application's query constraint: an and/or of operand constraints.
package jira.client;

import java.util.List;

import org.almworks.util.TypedKey;

public class CompositeConstraint implements Constraint {
  public static final TypedKey<CompositeConstraint> AND = TypedKey.create("and");
  public static final TypedKey<CompositeConstraint> OR = TypedKey.create("or");

  private final TypedKey type;
  private final List<Constraint> operands;

  public CompositeConstraint(TypedKey type, List<Constraint> operands) {
    this.type = type;
    this.operands = operands;
  }

  public TypedKey getType() {
    return type;
  }

  public List<Constraint> getOperands() {
    return operands;
  }

  public String toString() {
    return type + " " + operands;
  }
}
