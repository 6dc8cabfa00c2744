/*
 * Counts the issues that match a set of search criteria without loading them. loadExtra pulls
 * every updated-date filter out of the criteria and turns the latest after date and the earliest
 * before date into millisecond offsets. It then builds a list URL from the remaining criteria plus
 * those offsets. fetchIssueCount downloads that page and tries the bulk-edit link first and the
 * page's result counters second. It returns -1 when neither yields a number or the request fails
 * with an AuthException. The resulting count is stored on the request object.
 */
package jira.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Counts issues returned by a query, reading the count from the Bulk Edit link or the results page.
 */
public class IssueQueryUtils extends AbstractJiraClient {
  private static final Pattern tempMaxPattern = Pattern.compile("tempMax=(\\d+)");

  private final CountIssuesRequest progress;

  public IssueQueryUtils(AuthContext acx, CountIssuesRequest progress) {
    super(acx, progress.getStore(), false);
    this.progress = progress;
  }

  @Override
  protected void loadExtra() {
    checkCancelled();
    progress.reportProgress(0.0F, "Counting issues");
    Collection suppliers = progress.getIssues();

    DateRange<Date, Date> range = findDateRange(suppliers);

    // getSecond holds the earliest before date and getFirst the latest after date, in the order
    // findDateRange builds the pair.
    Date earliest = range.getSecond();
    long now = System.currentTimeMillis();
    Date latest = range.getFirst();
    long begin;
    if (latest == null) {
      begin = Long.MAX_VALUE;
    } else {
      long serverTime = getConnection().getServerTime();
      // With no server time, one day is added to the local age, so an after date three days ago
      // gives four days in milliseconds. With a server time, the plain difference from it is used.
      // With no after date, begin is Long.MAX_VALUE.
      begin = serverTime == 0 ? (now - latest.getTime() + 1000 * 60 * 60 * 24) : (serverTime - latest.getTime());
    }
    // The before date's age minus one day, floored at 0. For example, a before date ten days ago
    // gives nine days, and one only twelve hours ago gives 0.
    long diff = earliest == null ? 0 : now - earliest.getTime() - (1000l * 60l * 60l * 24l);
    if (diff < 0) diff = 0;
    // The updated filters are dropped here because the offsets computed above carry them into the
    // query instead.
    suppliers = excludeDateFilters(suppliers);
    String query = buildQuery(this, suppliers, begin, diff);
    int count = fetchIssueCount(getRequester(), query);
    progress.setIssueCount(count);
  }

  @Override
  protected void loadContent() {
  }

  public static int fetchIssueCount(RemoteLoader loader, String query) {
    try {
      HttpRequest request = loader.fetch(query, true, "countIssues");
      try {
        request.execute();
      } catch (AuthException e) {
        // HTTP 400 becomes CaptchaRequiredException; any other auth failure is rethrown to the
        // outer catch.
        if (e instanceof HttpStatusException && ((HttpStatusException)e).getStatusCode() == 400)
          throw new CaptchaRequiredException(e, query);
        throw e;
      }

      Document doc = request.getDocument();
      if (ErrorPageDetector.isLoginPage(doc.getRootElement()))
        throw new LoginRequiredException();

      Integer x = findCountInLinks(doc);
      if (x != null)
        return x;

      x = findCountInResults(doc);
      if (x == null)
        return -1;
      return x;
    } catch (AuthException e) {
      Log.warn("can't count " + query, e);
      return -1;
    }
  }

  private static Integer findCountInLinks(Document doc) {
    Element root = doc.getRootElement();
    for (Iterator<Element> A = HtmlUtils.getDescendants(root, "a"); A.hasNext();) {
      Element a = A.next();
      String href = HtmlUtils.getAttribute(a, "href", "", true);
      // Only links to the bulk edit page that carry a tempMax value are considered.
      if (href.indexOf("BulkEdit1!default.jspa") < 0)
        continue;

      Matcher m = tempMaxPattern.matcher(href);
      if (!m.find())
        continue;

      String num = m.group(1);
      int n = Util.toInt(num, -1);
      if (n < 0)
        continue;

      String text = HtmlUtils.getTextContent(a);
      List<String> words = Arrays.asList(text.split("\\s+"));
      // The number is used only if it also appears as a separate word in the link text. For
      // example, tempMax=42 with text "all 42 issues" returns 42, while text "42issues" skips the
      // link.
      if (!words.contains(num))
        continue;
      return n;
    }
    return null;
  }

  private static Integer findCountInResults(Document doc) {
    Element root = doc.getRootElement();
    // Three sources are tried in order: bold children of the results-count div, then agreeing
    // results-count-total elements, then the bold children of each table cell. The first non-null
    // result wins.
    Element candidate = HtmlUtils.findElement(root, "div", "class", "results-count");
    Integer count = findCountInChildren(candidate);
    if (count == null) count = findResultsCountTotal(root);
    if (count != null) return count;

    for (Iterator<Element> T = HtmlUtils.getDescendants(root, "td"); T.hasNext();) {
      Element candidate1 = T.next();
      count = findCountInChildren(candidate1);
      if (count != null) return count;
    }
    return null;
  }

  private static Integer findResultsCountTotal(Element root) {
    Integer count = null;
    // Entries that do not parse as numbers are skipped. Two parsable entries with different values
    // give null, and so does having no parsable entry.
    List<Element> es = HtmlUtils.findElements(root, "strong", "class", "results-count-total");
    for (Element e : es) {
      String s = HtmlUtils.getText(e);
      int n = Util.toInt(s, -1);
      if (n == -1) continue;
      if (count == null) count = n;
      else if (count != n) return null;
    }
    return count;
  }

  private static Integer findCountInChildren(Element e) {
    if (e == null) return null;
    List<Element> es = e.getChildren();
    if (es == null) return null;
    Integer result = null;
    int count = 0;
    for (Object o : es) {
      if (!(o instanceof Element)) continue;
      Element child = (Element)o;
      // Only direct b and strong children count, and one that is not a number, or a fourth one,
      // makes the whole element unusable. For example, children 1, 20 and 57 give 57, the largest.
      if (!"b".equalsIgnoreCase(child.getName())
        && !"strong".equalsIgnoreCase(child.getName())) continue;
      String text = HtmlUtils.getText(child);
      int n = Util.toInt(text, -1);
      if (n < 0) return null;
      if (++count > 3) return null;
      if (result == null) result = n;
      else result = Math.max(result, n);
    }
    return result;
  }

  public static String buildQuery(AbstractJiraClient acc, Collection suppliers, long dateRangeEndDelta, long dateRangeStartDelta) {
    return buildQueryUrl(acc.getApiUrl(), suppliers, dateRangeEndDelta, dateRangeStartDelta);
  }

  public static String buildQueryUrl(String baseUrl, Collection suppliers, long dateRangeEndDelta, long dateRangeStartDelta) {
    StringBuilder query = new StringBuilder();
    SearchParams.addCriteriaWithUpdated(query, suppliers, dateRangeEndDelta, dateRangeStartDelta);
    SearchParams.addListParams(query, 1);
    // Criteria and list parameters are written first, and the base URL is inserted in front of
    // them.
    query.insert(0, baseUrl);
    return query.toString();
  }



  /**
   * Finds "updated<" and "updated>" filters among all search criteria,
   * returns range of dates [newest AFTER, oldest BEFORE].
   */
  static DateRange<Date, Date> findDateRange(Collection suppliedCriteria) {
    Date afterDate = null;
    Date beforeDate = null;
    for (Iterator ii = suppliedCriteria.iterator(); ii.hasNext();) {
      SearchCriterion criterion = (SearchCriterion) ii.next();

      if (!(criterion instanceof DateFilter)) {
        continue;
      }

      DateFilter after = (DateFilter) criterion;
      if (after.getIssue() != IssueField.updated) {
        continue;
      }

      Date date = after.getDate();

      // Only the earliest before date and the latest after date survive, and any other direction
      // is ignored.
      switch (after.getDirection()) {
      case SEARCH_BEFORE:
        beforeDate = beforeDate == null ? date : beforeDate.compareTo(date) > 0 ? date : beforeDate;
        break;
      case SEARCH_AFTER:
        afterDate = afterDate == null ? date : afterDate.compareTo(date) < 0 ? date : afterDate;
        break;
      }
    }
    return DateRange.create(afterDate, beforeDate);
  }

  /**
   * Returns a collection of search spec's, excluding "updated<" and "updated>" filters.
   */
  static Collection excludeDateFilters(Collection suppliedCriteria) {
    List result = Collections15.arrayList();
    for (Iterator ii = suppliedCriteria.iterator(); ii.hasNext();) {
      Object o = ii.next();
      if(o instanceof DateFilter) {
        // Date filters on other fields stay. The input collection is not modified, and the order
        // is kept.
        if(((DateFilter) o).getIssue() == IssueField.updated) {
          continue;
        }
      }
      result.add(o);
    }
    return result;
  }
}
