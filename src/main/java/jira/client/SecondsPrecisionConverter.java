package jira.client;

import java.util.Date;

/**
 * Attributes of this class:
 * <ul>
 * <li>Immutable, can be shared by multiple connections</li>
 * <li>Thread-safe, can be safely used by multiple threads</li>
 * <li>STATE-LESS, "log-operations" are absent from the instance</li>
 * </ul>
 */
public class SecondsPrecisionConverter extends ValueConverter2 {
  public static final SecondsPrecisionConverter INSTANCE = new SecondsPrecisionConverter();

  public Date truncateToSeconds(Date value) {
    if (value == null)
      return value;
    final long millis = value.getTime();
    // Before the epoch, millis % 1000 is negative, so subtracting it would move the time later
    // instead of earlier.
    if (millis <= 0L)
      return value; // non-positive times are left unchanged
    final long millisLowest = millis % 1000L;
    if (millisLowest == 0L) // exactly seconds => no truncating
      return value;
    // For example, 1500 ms becomes 1000 ms. A new Date is returned and the input is left as it
    // was.
    return new Date(millis - millisLowest);
  }

  @Override
  public Object convert(Object value) {
    // Null passes through. A non-Date value throws ClassCastException.
    return truncateToSeconds((Date) value);
  }
}
