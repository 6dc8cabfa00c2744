package jira.client;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

/**
 * How a scalar custom field value is written to JIRA as text and read back from a received field
 * value.
 */
public abstract class ValueFormat {
  public static final ValueFormat TEXT = new ValueFormat() {
    protected Object parseText(String text, Locale locale) {
      return text;
    }

    protected String format(Object value) {
      return String.valueOf(value);
    }
  };

  /**
   * Dates written and read with the pattern, in the locale given when reading (English when writing).
   */
  public static ValueFormat forDates(final String pattern) {
    return new ValueFormat() {
      protected Object parseText(String text, Locale locale) {
        try {
          // A new SimpleDateFormat is made on every call because the class is not thread-safe. A
          // null locale falls back to English.
          return new SimpleDateFormat(pattern, Util.NN(locale, Locale.ENGLISH)).parse(text);
        } catch (ParseException e) {
          // An unreadable date becomes null, so it reads the same as a missing value.
          DebugLog.warn("Bad date", text, pattern);
          return null;
        }
      }

      protected String format(Object value) {
        // Writing always uses English, so month names do not depend on the reader's locale. The
        // value must be a Date.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format((Date) value);
      }
    };
  }

  /**
   * Parses trimmed, non-empty text; returns null for text it cannot read.
   */
  protected abstract Object parseText(String text, Locale locale);

  protected abstract String format(Object value);

  /**
   * The values to send for the field: none for null, otherwise the formatted value.
   */
  public List toFieldValue(Object value) {
    // Null sends no values, which leaves the field empty on the server.
    if (value == null)
      return Collections.emptyList();
    return Collections.singletonList(format(value));
  }

  /**
   * The value of a received field: its first value (or its value text), trimmed; blank text and a
   * missing field give null.
   */
  public Object parse(CustomFieldValue value, Locale locale) {
    if (value == null)
      return null;
    List values = value.getValues();
    // A non-empty values list wins over the single value text.
    Object first = values != null && !values.isEmpty() ? values.get(0) : value.getValue();
    if (first instanceof FieldValue)
      first = ((FieldValue) first).getText();
    // Blank text never reaches parseText, so its implementations can assume non-empty, trimmed
    // text.
    String text = first == null ? "" : first.toString().trim();
    return text.length() == 0 ? null : parseText(text, locale);
  }

  public boolean matches(CustomFieldValue fieldValue, Object value, Locale locale) {
    // Equality is that of the parsed type. For DECIMAL, "1.0" and "1.00" do not match, because
    // BigDecimal.equals compares scale.
    return Util.equals(parse(fieldValue, locale), value);
  }

  /**
   * Decimal numbers, written in plain notation.
   */
  public static final ValueFormat DECIMAL = new ValueFormat() {
    protected Object parseText(String text, Locale locale) {
      try {
        return new java.math.BigDecimal(text);
      } catch (NumberFormatException e) {
        DebugLog.warn("Bad decimal", text);
        return null;
      }
    }

    protected String format(Object value) {
      // Plain notation avoids exponents: a value of 1E+3 is sent as "1000".
      return ((java.math.BigDecimal) value).toPlainString();
    }
  };

  public static final ValueFormat INTEGER = new ValueFormat() {
    protected Object parseText(String text, Locale locale) {
      try {
        // Text outside the int range also throws NumberFormatException and so gives null.
        return Integer.valueOf(text);
      } catch (NumberFormatException e) {
        DebugLog.warn("Bad integer", text);
        return null;
      }
    }

    protected String format(Object value) {
      return String.valueOf(value);
    }
  };

  /**
   * Labels: one text of words separated by spaces, sent as one value a word; the received values are
   * joined the same way.
   */
  public static final ValueFormat LABELS = new ValueFormat() {
    protected Object parseText(String text, Locale locale) {
      return text;
    }

    protected String format(Object value) {
      return String.valueOf(value);
    }

    public List toFieldValue(Object value) {
      List words = Collections15.arrayList();
      // Null gives an empty list. For example, " a  b " gives ["a", "b"]. The length check drops
      // the single "" that splitting an empty string yields.
      for (String word : Util.NN(value == null ? null : value.toString()).trim().split("\\s+"))
        if (word.length() > 0)
          words.add(word);
      return words;
    }

    // Unlike the base parse, this reads only getValues and ignores the single value text.
    public Object parse(CustomFieldValue value, Locale locale) {
      StringBuilder text = new StringBuilder();
      List values = value == null ? null : value.getValues();
      // A missing list counts as empty. ["a", "b"] joins to "a b", and no values give null.
      for (Object v : Util.NN(values, Collections15.emptyList()))
        text.append(' ').append(v instanceof FieldValue ? ((FieldValue) v).getText() : v);
      String joined = text.toString().trim();
      return joined.length() == 0 ? null : joined;
    }
  };

  /**
   * The format of a field's values, chosen from its field item; numbers have one format for every field.
   */
  public static final Function1 DECIMAL_SELECTOR = CollectionUtil.constant(DECIMAL).toFunction();
  /**
   * Both selectors ignore the entry they are given.
   */
  public static final Function1 INTEGER_SELECTOR = CollectionUtil.constant(INTEGER).toFunction();

  /**
   * Days (day indexes, as a date picker's values are stored) sent and read as dates in the field's
   * format (customField.dateFormat, DateFormat2's pattern when it has none).
   */
  public static final Function1 DAY_SELECTOR = new Function1() {
    public Object invoke(Object entry) {
      // The entry must be an Item. Without a stored pattern, DateFormat2 supplies the format for
      // the item.
      String pattern = entry == null ? null : (String) ((Item) entry).getValue(CustomField.DATE_FORMAT);
      final ValueFormat dates = pattern != null ? forDates(pattern) : DateFormat2.forItem((Item) entry);
      return new ValueFormat() {
        // received in the XML views' date form (as the sync reads it) or in the field's
        protected Object parseText(String text, Locale locale) {
          // The XML views' form is tried first and the field's own pattern second.
          Date date = DateParser.parse(text, locale);
          date = date != null ? date : (Date) dates.parseText(text, locale);
          return DateBucketCalculator.nearestDayIndex(date, ContextHelper.getDayContext(null));
        }

        protected String format(Object value) {
          // The value must be an Integer day index, converted with the same day context used when
          // parsing.
          return dates.format(DayIndexConverter.toDate((Integer) value, ContextHelper.getDayContext(null)));
        }
      };
    }
  };
}
