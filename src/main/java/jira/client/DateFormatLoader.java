/*
 * Discovers the date formats the server expects for date search fields. It submits a navigator
 * search in which each date field's ":after" value is a placeholder rather than a date, then reads
 * the expected format out of the resulting validation messages. loadExtra uses groupByKey to group
 * the requested fields by a (project, type) key and sends one request per group. The (null, null)
 * group always goes first and also covers the "updated" field. For each field, applyFormat tries
 * three places in the returned HTML in turn, and the first pattern SimpleDateFormat accepts is
 * reported through addFormat.
 */
package jira.client;

import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.jdom.Content;
import org.jdom.Element;

class DateFormatLoader extends AbstractJiraClient {
  /**
   * Each field is sent the value this prefix + "_" + field name, which findJqlErrorFormat later
   * searches for to find that field's message.
   */
  private static final String DATE_FORMAT_PARAM = "gimmeformat";
  /**
   * Key with neither project nor type. Fields whose selection is null are grouped under it.
   */
  private static final DateRange DEFAULT_KEY = DateRange.of(null, null);

  private final DateFormatsTask context;

  public DateFormatLoader(AuthContext authContext, DateFormatsTask context) {
    super(authContext, context.getStore(), false);
    this.context = context;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  protected void loadExtra() {
    Map keys = context.getFormats();
    Map params = groupByKey(keys);
    // This request is always made, even when no field maps to the default key: params.get then
    // returns null and only "updated" is asked for.
    requestDateFormats(DEFAULT_KEY, true, (List) params.get(DEFAULT_KEY));
    for (Iterator iter = params.keySet().iterator(); iter.hasNext();) {
      DateRange key = (DateRange)iter.next();
      if (key.equals(DEFAULT_KEY))
        continue;
      List fields = (List) params.get(key);
      requestDateFormats(key, false, fields);
    }
  }

  private void requestDateFormats(DateRange date, boolean updated, List fields) {
    StringBuilder tag = new StringBuilder("getdateformats");
    StringBuilder url = new StringBuilder();
    url.append(getApiUrl()).append("?reset=true&navType=simple&decorator=none");
    // The first element of the key is used as the project id and the second as the issue type id.
    Integer projectId = (Integer)date.getFirst();
    if (projectId != null) {
      url.append("&pid=").append(projectId);
      tag.append("_p").append(projectId);
    }
    Integer typeId = (Integer)date.getSecond();
    if (typeId != null) {
      url.append("&type=").append(typeId);
      tag.append("_t").append(typeId);
    }
    // Only the default request asks for "updated". applyFormat then reports that format under a
    // null field name.
    if (updated) {
      url.append("&updated:after=").append(DATE_FORMAT_PARAM).append("_updated");
    }

    if (fields != null) {
      for (Iterator iter = fields.iterator(); iter.hasNext();) {
        String fieldName = (String)iter.next();
        Log.debug("[DTF] requesting date format for " + fieldName + " (project: " + projectId + "; type: " + typeId + ")");
        // Example: field "created" in the group for project 10 adds
        // "&created:after=gimmeformat_created", and the request tag becomes "getdateformats_p10".
        url.append('&').append(fieldName).append(":after=").append(DATE_FORMAT_PARAM).append("_").append(fieldName);
      }
    }

    setCookie("jira.issue.navigator.type", "SIMPLE");
    HttpRequest request = requestTagged(url.toString(), true, tag.toString());
    Element root = request.execute().getHtmlDocument().getRootElement();

    if (updated) {
      // The searcher "updated:after" is used for the label lookups and the JQL name "updated" for
      // the placeholder match, which here is "gimmeformat_updated".
      applyFormat(root, "updated:after", null, "updated");
    }

    if (fields != null) {
      for (Iterator ii = fields.iterator(); ii.hasNext();) {
        String field = (String)ii.next();
        applyFormat(root, field + ":after", field, field);
      }
    }
  }

  /**
   * A null selection goes to DEFAULT_KEY. Otherwise the first existing key whose project and type
   * (null passed as -1) the selection matches is reused, so compatible fields share one request.
   * Failing that, a new key is built from the selection's first project and type ids. Example: if
   * field A creates key (10, 3) and field B's selection matches project 10 and type 3, B joins A's
   * list. The linked map keeps groups in creation order.
   */
  private static Map groupByKey(Map keys) {
    Map result = Collections15.linkedHashMap();
    for (Iterator iter = keys.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry)iter.next();
      String fieldName = (String)entry.getKey();
      IdSelection selection = (IdSelection)entry.getValue();
      DateRange foundKey = null;
      if (selection == null)
        foundKey = DEFAULT_KEY;
      else {
        for (Iterator iterator = result.keySet().iterator(); foundKey == null && iterator.hasNext();) {
          DateRange key = (DateRange)iterator.next();
          boolean found = selection.matches(
            key.getFirst() == null ? -1 : ((Integer)key.getFirst()).intValue(),
            key.getSecond() == null ? -1 : ((Integer)key.getSecond()).intValue());
          if (found) {
            foundKey = key;
          }
        }
      }
      if (foundKey == null) {
        foundKey = DateRange.of(selection.firstProjectId(), selection.firstTypeId());
      }
      List fields = (List) result.get(foundKey);
      if (fields == null)
        result.put(foundKey, fields = Collections15.arrayList());
      fields.add(fieldName);
    }
    return result;
  }

  /**
   * Lookup order is label error div, then JQL error text, then the error span in the next table
   * row. When all three return null, nothing is added and only a debug line is logged.
   */
  private void applyFormat(Element root, String searcher, String fieldName, String jqlName) {
    String format = findLabelErrorFormat(root, searcher);
    if (format == null) {
      format = findJqlErrorFormat(root, jqlName);
    }
    if (format == null) {
      format = findFormatInTable(root, searcher);
    }
    Log.debug("[DTF] format for " + fieldName + ": [" + format + "]");
    if (format != null) {
      context.addFormat(fieldName, format);
    }
  }

  /**
   * The label is found by for=searcher or for="searcher-" + searcher. Error divs are then searched
   * within the label's parent element, and the first div whose text yields a valid format is used.
   */
  private String findLabelErrorFormat(Element root, String searcher) {
    Element label = HtmlUtils.findElement(root, "label", "for", searcher);
    if (label == null)
      label = HtmlUtils.findElement(root, "label", "for", "searcher-" + searcher);
    if (label == null)
      return null;
    label = label.getParentElement();
    if (label != null) {
      for (Iterator iter = HtmlUtils.getElements(label, "div", "class", "error"); iter.hasNext();) {
        Element div = (Element)iter.next();
        String html = HtmlUtils.getText(div);
        String format = extractFormat(html);
        if (format != null)
          return format;
      }
    }
    return null;
  }

  private String findJqlErrorFormat(Element root, String jqlName) {
    for (Iterator iter = HtmlUtils.getElements(root, "div", "id", "jqlerror"); iter.hasNext();) {
      Element container = (Element)iter.next();
      String cvalue = HtmlUtils.getText(container);
      // Splitting on runs of quote characters makes quoted pieces alternate with the surrounding
      // text. Example: "'gimmeformat_created' ... use 'yyyy/MM/dd'" gives a piece "yyyy/MM/dd"
      // after the placeholder piece.
      String[] split = cvalue.split("['\"]+");
      if (split != null && split.length >= 2) {
        boolean found = false;
        String key = DATE_FORMAT_PARAM + "_" + jqlName;
        for (int i = 0; i < split.length; i++) {
          String text = split[i];
          if (!found && text.equalsIgnoreCase(key)) {
            found = true;
            continue;
          } else if (found && text.startsWith(DATE_FORMAT_PARAM) && !text.equalsIgnoreCase(key))
            break;
          if (found) {
            String lc = text.toLowerCase(Locale.US);
            // Only a piece after this field's placeholder that contains yy, dd or mm in any case
            // and is accepted by SimpleDateFormat is returned.
            if (lc.contains("yy") || lc.contains("dd") || lc.contains("mm")) {
              if (isValidFormat(text))
                return text;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Walks from the label to its enclosing td and tr, then to the following tr, and reads the
   * errMsg span there, so it expects the error to sit in the row below the field. Each missing
   * step is logged and yields null.
   */
  private static String findFormatInTable(Element root, String searcher) {
    Element label = HtmlUtils.findElement(root, "label", "for", searcher);
    if (label == null) {
      Log.debug("[DTF] cannot find label for " + searcher);
      return null;
    }
    Element td1 = HtmlUtils.getAncestor((Content)label, "td");
    if (td1 == null) {
      Log.debug("[DTF] no td 1 " + searcher);
      return null;
    }
    Element tr1 = HtmlUtils.getAncestor((Content)td1, "tr");
    if (tr1 == null) {
      Log.debug("[DTF] no tr 1 " + searcher);
      return null;
    }
    Element tr2 = HtmlUtils.getNextSibling(tr1);
    if (tr2 == null) {
      Log.debug("[DTF] no tr 2 " + searcher);
      return null;
    }
    Element span = HtmlUtils.findElement(tr2, "span", "class", "errMsg");
    if (span == null) {
      Log.debug("[DTF] no span " + searcher);
      return null;
    }
    String html = HtmlUtils.getText(span);
    String format = extractFormat(html);
    if (format == null) {
      Log.debug("[DTF] no format " + searcher);
      return null;
    }
    return format;
  }

  /**
   * All three extractions are computed. The double-quoted candidate is preferred, then the
   * single-quoted one, then the text after "Expected".
   */
  private static String extractFormat(String html) {
    String format1 = extractQuotedFormat(html, '"');
    String format2 = extractQuotedFormat(html, '\'');
    String format3 = extractExpectedFormat(html);
    return (String)IterableUtils.first(IterableUtils.filter(Collections15.arrayList(format1, format2, format3), ElementFilter.notNull()));
  }

  /**
   * Example: "Date invalid. Expected d/MMM/yy" gives "d/MMM/yy". Everything after the word is
   * trimmed, and the whole remainder must be a valid pattern.
   */
  private static String extractExpectedFormat(String html) {
    String expected = "Expected";
    int p = html.indexOf(expected);
    if (p < 0)
      return null;
    String format = html.substring(p + expected.length());
    format = format.trim();
    if (!isValidFormat(format))
      return null;
    return format;
  }

  private static String extractQuotedFormat(String html, char quote) {
    // Uses the last pair of this quote character. In the text: Invalid "x", use "d/MMM/yy" the
    // result is "d/MMM/yy".
    int p2 = html.lastIndexOf(quote);
    if (p2 < 0)
      return null;
    int p1 = html.lastIndexOf(quote, p2 - 1);
    if (p1 < 0)
      return null;
    String format = html.substring(p1 + 1, p2);
    if (!isValidFormat(format))
      return null;
    return format;
  }

  /**
   * Valid means SimpleDateFormat accepts the pattern under Locale.US. A null pattern raises
   * NullPointerException and counts as invalid.
   */
  private static boolean isValidFormat(String format) {
    try {
      new SimpleDateFormat(format, Locale.US);
    } catch (NullPointerException e) {
      Log.debug("got invalid format [" + format + "]");
      return false;
    } catch (IllegalArgumentException e) {
      Log.debug("got invalid format [" + format + "]");
      return false;
    }
    return true;
  }
}
