/*
 * Decides whether a field value is acceptable from the strength of the value, and from the project
 * and issue type last captured from a model state. When those captured values still match the
 * model, a fixed expected answer is returned. Otherwise the decision falls back to the parent
 * filter.
 */
package jira.client;

class FieldVisibilityFilter implements ValueFilter {
  private final ItemFilter parentFilter;
  private final FieldColumn column;
  private final Boolean expected;
  private final boolean hideUnset;
  private Long selectedKey;
  private Long selectedValue;

  FieldVisibilityFilter(ItemFilter parentFilter, FieldColumn column, Boolean matchesExpectedValue, boolean hideNull) {
    this.parentFilter = parentFilter;
    this.column = column;
    expected = matchesExpectedValue;
    hideUnset = hideNull;
  }

  public boolean accept(EditModel logicalValue, int actualValueStrength) {
    // A strength below 2 is always accepted. A strength above 2 is rejected only when hideUnset is
    // set. Every other case is decided by matches().
    if (actualValueStrength < 2) return true;
    if (hideUnset && actualValueStrength > 2) return false;
    return matches(logicalValue);
  }

  private boolean matches(EditModel values) {
    if (column.isIndependent(values)) {
      return true;
    }
    // A null captured project or issue type counts as a match. Any mismatch, or no expected
    // answer, defers to parentFilter, which accepts everything when absent.
    if (selectedKey != null && !selectedKey.equals(values.getValue(ItemAttributes.PROJECT)) || selectedValue != null && !selectedValue.equals(values.getValue(ItemAttributes.ISSUE_TYPE)) || expected == null) {
      return parentFilter == null || parentFilter.matches(values);
    }
    return expected;
  }

  /**
   * Until capture() runs both captured values are null, so the fixed expected answer applies
   * whenever one is set.
   */
  public void capture(ModelState view) {
    selectedKey = view.getValue(ItemAttributes.PROJECT);
    selectedValue = view.getValue(ItemAttributes.ISSUE_TYPE);
  }
}
