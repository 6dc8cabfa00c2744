/*
 * Base for custom field value types: it holds the Java class that values are stored as, and leaves
 * text parsing and query building to subclasses.
 */
package jira.client;

public abstract class ValueType {
  private final Class valueClass;

  protected ValueType(Class valueClass) {
    this.valueClass = valueClass;
  }

  public Class getValueClass() {
    return valueClass;
  }

  public abstract Object parseValue(IssueWriter issueWriter, String string);

  public abstract ScalarQueryDescriptor createQuery(String viewGroup, String baseSort);
}
