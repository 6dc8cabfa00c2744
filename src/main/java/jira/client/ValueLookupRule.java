/*
 * Resolves one field's value to an item of one type, found or created by matching one attribute
 * against that value.
 */
package jira.client;

class ValueLookupRule implements ValueLookup {
  private final IssueField source;
  private final ItemType valueType;
  private final ColumnKey valueAttribute;

  public ValueLookupRule(IssueField source, ItemType valueType, ColumnKey valueAttribute) {
    this.source = source;
    this.valueType = valueType;
    this.valueAttribute = valueAttribute;
  }

  public static ValueLookupRule of(IssueField source, ItemType valueType, ColumnKey valueAttribute) {
    return new ValueLookupRule(source, valueType, valueAttribute);
  }

  public boolean isPresent(IssueData data) {
    return data.getOrigin().getFields().contains(source);
  }

  /**
   * @return null if the data has no value for the field
   */
  public ItemRef lookup(IssueData data, Transaction trans) {
    // A missing field only logs a check, and the value is then read anyway. A null value returns
    // null, with nothing created.
    DebugLog.check(isPresent(data), "Missing value", source);
    Object id = readValue(data);
    if (id == null)
      return null;
    return trans.findOrCreate(valueType, valueAttribute, id);
  }

  /**
   * Subclasses override this to map raw values first, as PriorityRule maps -1 to null.
   */
  protected Object readValue(IssueData data) {
    return data.getValue(source);
  }
}
