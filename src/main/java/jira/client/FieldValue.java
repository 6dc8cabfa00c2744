package jira.client;

import org.almworks.util.Util;

/**
 * One value of a custom field as the server shows it: its text and, for option fields, the option key.
 */
public class FieldValue {
  private final String text;
  private final String key;

  public FieldValue(String text, String key) {
    this.text = text;
    this.key = key;
  }

  public String getText() {
    return text;
  }

  public String getKey() {
    return key;
  }

  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (!(o instanceof FieldValue))
      return false;
    FieldValue that = (FieldValue) o;
    // Both parts count, so one text under two option keys gives two values. Null equals null.
    return Util.equals(text, that.text) && Util.equals(key, that.key);
  }

  public int hashCode() {
    // Mixes the same two parts equals uses, counting null as 0, so text and key both null hash to
    // 0.
    return (text == null ? 0 : text.hashCode()) * 31 + (key == null ? 0 : key.hashCode());
  }

  public String toString() {
    // Without a key only the text shows, and a null text shows as "null".
    return key == null ? String.valueOf(text) : text + " [" + key + "]";
  }
}
