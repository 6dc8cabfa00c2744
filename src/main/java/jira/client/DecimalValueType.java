/*
 * Value type for BigDecimal fields that parses trimmed text and builds a decimal query whose
 * enabled flag comes from the constructor.
 */
package jira.client;

import java.math.BigDecimal;

class DecimalValueType extends ValueType {
  private final boolean enabled;

  protected DecimalValueType(boolean enabled) {
    super(BigDecimal.class);
    this.enabled = enabled;
  }

  @Override
  public BigDecimal parseValue(IssueWriter issueWriter, String string) {
    if (string == null)
      return null;
    // Null, blank and unparsable text all give null, so a bad value clears the field instead of
    // throwing; for example, " 12.50 " parses to 12.50, while "abc" is logged and dropped.
    string = string.trim();
    if (string.isEmpty())
      return null;
    try {
      return new BigDecimal(string);
    } catch (NumberFormatException e) {
      DebugLog.error(e, string);
      return null;
    }
  }

  @Override
  public ScalarQueryDescriptor createQuery(String viewGroup, String baseSort) {
    ScalarQueryDescriptor query = QueryFactory.decimalQuery(FieldScope.CUSTOM, enabled).editable(false).visible(true);
    query.key(viewGroup + baseSort);
    return query;
  }
}
