package jira.client;

/**
 * Reads the identity of a custom field entity.
 */
public class ChangeRecordHelper {
  /**
   * Static helpers only; never instantiated.
   */
  private ChangeRecordHelper() {
  }

  /**
   * The field's name (first) and owner (second), each null when missing.
   */
  public static DateRange getNameAndOwner(Item entity) {
    // Either half may be null; the pair is returned all the same.
    return DateRange.create(entity.getValue(FieldAttributes.fieldName), entity.getValue(FieldAttributes.fieldOwner));
  }
}
