// Stand-in for the host application's query constraint: the negation of another constraint.
package jira.client;

import org.almworks.util.TypedKey;

public class NegationConstraint implements Constraint {
  public static final TypedKey<NegationConstraint> KEY = TypedKey.create("not");

  private final Constraint operand;

  public NegationConstraint(Constraint operand) {
    this.operand = operand;
  }

  public TypedKey getType() {
    return KEY;
  }

  public Constraint getOperand() {
    return operand;
  }

  public String toString() {
    return "not " + operand;
  }
}
