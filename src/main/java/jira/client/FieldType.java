/*
 * Enumerates the kinds of field the client distinguishes. hasOptions and isCascading report how
 * each kind takes its values.
 */
package jira.client;

public enum FieldType {
  PROJECT(CustomFieldTypes.PROJECT_TYPE),
  VERSION(null), SINGLE_OR_MULTIPLE_SELECTION(null), SINGLE_SELECTION(
      CustomFieldTypes.SELECT_TYPE), TEXT_OR_MULTILINETEXT_OR_URL_OR_NUMBER(
      null), USER(null), CASCADING_SELECT(
      CustomFieldTypes.CASCADINGSELECT_TYPE), NUMBER_EQUALS(null), NUMBER_RANGE(
      null), RADIO_BUTTONS(CustomFieldTypes.RADIOBUTTONS_TYPE), CHECK_BOXES(
      null),

  DATE_TIME(null), DATE(null), GROUP(null), LABELS(null),
  TOOLKIT_ORIGINAL_ESTIMATE(CustomFieldTypes.ORIGINAL_ESTIMATE_KEY);

  public static FieldType[] copyValues() {
    // Returns a fresh array, so a caller may change it without affecting other callers.
    return values().clone();
  }

  public static FieldType fromName(String name) {
    // Throws IllegalArgumentException when the name matches no constant, and NullPointerException
    // when the name is null.
    return Enum.valueOf(FieldType.class, name);
  }

  /**
   * Seven kinds pick values from a list; all the others return false.
   */
  public boolean hasOptions() {
    switch (this) {
    case VERSION:
    case SINGLE_OR_MULTIPLE_SELECTION:
    case SINGLE_SELECTION:
    case USER:
    case RADIO_BUTTONS:
    case CHECK_BOXES:
    case GROUP:
      return true;
    default:
      return false;
    }
  }

  public boolean isCascading() {
    return this == CASCADING_SELECT;
  }

  private FieldType(String cfType) {
  }
}
