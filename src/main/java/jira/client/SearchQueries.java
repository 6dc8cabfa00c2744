/*
 * Builds search criteria: exact key lists, date filters, field-value parameter lists and text
 * searches. Text is split on punctuation into terms; each term is cut to a prefix with a trailing
 * wildcard, quoted if it holds spaces, and optionally marked required. relativeDays turns a date
 * into a day offset from today.
 */
package jira.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class SearchQueries {
  private static final int DEFAULT_CHAR_LIMIT = 8;
  /**
   * Longest prefix kept before the wildcard, read from setting jira.prefixed.search.char.limit,
   * with 8 as the default.
   */
  private static final int PREFIX_CHAR_LIMIT = Settings.getInt("jira.prefixed.search.char.limit", DEFAULT_CHAR_LIMIT);

  // Runs of these characters separate search text into individual terms.
  private static final Pattern SPECIAL_CHARS = Pattern.compile("["
      + "\\+\\-"
      +"\\&\\|"
      +"\\!"
      +"\\(\\)"
      +"\\{\\}\\[\\]"
      +"\\^"
      +"\\\""
      +"\\~"
      +"\\*\\?\\\\"
      +"\\.\\,\\;\\`"
      +"\\="
      +"\\'\\/\\>\\<\\#\\$\\%\\@"
      + "]+");

  public static SearchCriterion forIssueKeys(Collection issueKeys) {
    return new PreciseQuery(IssueField.key, issueKeys);
  }

  public static SearchCriterion forTextWithFilter(Collection items, boolean itemsRequired, Collection selectedStatuses)
  {
    String text = buildSearchText(items, itemsRequired);
    // A null text means the items yielded no terms, so no criterion is built.
    if (text == null)
      return null;
    return new TextSearch(text, selectedStatuses);
  }

  public static SearchCriterion createdAfter(Date date) {
     return new DateFilter(IssueField.created, DateSearchMode.SEARCH_AFTER, date);
  }

  public static SearchCriterion updatedAfter(Date date) {
     return new DateFilter(IssueField.updated, DateSearchMode.SEARCH_AFTER, date);
  }

  public static SearchCriterion forField(String field, String value) {
    return new ParamList(new String[] { field }, new String[] { value });
  }

  /**
   * The first value keeps the plain field name and later values get an index suffix: field f with
   * x, y, z gives f=x, f:1=y, f:2=z. An empty list returns null.
   */
  public static SearchCriterion forFieldValues(String field, List /*<String>*/ values) {
    if(values.size() == 0) {
      assert false : field;
      return null;
    }
    String[] fields = new String[values.size()];
    fields[0] = field;
    for(int i = 1; i < values.size(); ++i)
      fields[i] = field + ":" + i;
    return forFieldPairs(fields, (String[]) values.toArray(new String[values.size()]));
  }

  public static SearchCriterion forFieldPairs(String[] fields, String[] values) {
    return new ParamList(fields, values);
  }

  /**
   * Every value is paired with the same name, e.g. f=x, f=y.
   */
  public static SearchCriterion forRepeatedField(String field, List /*<String>*/ values) {
    String[] fields = new String[values.size()];
    Arrays.fill(fields, field);
    return forFieldPairs(fields, (String[])values.toArray(new String[values.size()]));
  }

  public static SearchCriterion forFieldText(String field, Collection items, boolean itemsRequired) {
    String text = buildSearchText(items, itemsRequired);
    if (text == null)
      return null;
    return forField(field, text);
  }

  /**
   * Example with limit 8: items "foo-bar" and "international" give foo* bar* internat*, or +foo*
   * +bar* +internat* when itemsRequired. "a b" stays whole and becomes "a b" in quotes with no
   * wildcard, and one-letter terms get no wildcard. Null or empty input, or input made only of
   * separators, returns null.
   */
  public static String buildSearchText(Collection items, boolean itemsRequired) {
    if(items == null || items.isEmpty())
      return null;
    StringBuilder builder = new StringBuilder();
    for(Iterator ii = items.iterator(); ii.hasNext();) {
      String item = (String)ii.next();
      if(item == null) {
        continue;
      }
      item = item.trim();
      if(item.length() == 0) {
        continue;
      }
      // Splitting on runs of punctuation keeps spaces, so multi-word pieces reach the quoting
      // below.
      String[] subitems = SPECIAL_CHARS.split(item);
      if(subitems == null)
        continue;
      for(int i = 0; i < subitems.length; ++i) {
        String subitem = subitems[i].trim();
        if(subitem.length() == 0)
          continue;
        if(subitem.indexOf(' ') >= 0)
          subitem = '"' + subitem + '"';
        else {
          int length = subitem.length();
          if(length > 1)
            subitem = subitem.substring(0, Math.min(PREFIX_CHAR_LIMIT, length)) + '*';
        }
        if(builder.length() > 0)
          builder.append(' ');
        if(itemsRequired)
          builder.append('+');
        builder.append(subitem);
      }
    }
    return builder.length() == 0 ? null : builder.toString();
  }

  /**
   * Builds search query for fields that are measured as relative to today.
   */
  public static DateRange relativeDays(String fieldStringID, boolean addPrevClause, Date date)
  {
    String key = fieldStringID + (addPrevClause ? ":previous" : ":next");
    int today = DateUtil.dayNumber(new Date());
    int delta = DateUtil.dayNumber(date) - today;
    // Example: a date three days ahead gives delta 3, so the key is f:next with value 4d; with
    // addPrevClause the key is f:previous and the value is 2d.
    String value = (delta + (addPrevClause ? -1 : 1)) + "d";
    return DateRange.create(key, value);
  }
}
