package jira.client;

/**
 * The date format of a date custom field: date and time for date-time fields, the date alone
 * otherwise (JIRA's default patterns).
 */
public class DateFormat2 {
  private DateFormat2() {
  }

  public static ValueFormat forItem(Item field) {
    String valueType = field == null ? null : (String) field.getValue(FieldAttributes.fieldValueType);
    boolean withTime = valueType != null && valueType.toLowerCase().indexOf("datetime") >= 0;
    return ValueFormat.forDates(withTime ? "dd/MMM/yy hh:mm a" : "dd/MMM/yy");
  }
}
