/*
 * Static helpers that build the query string for issue searches. They add fixed list and view
 * parameters, render criteria through one shared stateless SearchParamVisitor, and express an
 * updated-time window as relative durations.
 */
package jira.client;

import java.util.Collection;

class SearchParams {
  private static final SearchQueryVisitor searchVisitor = new SearchParamVisitor();

  /**
   * Results are requested sorted by updated date, newest first. tempMax is sent only for a
   * positive maxSize, so zero sends no tempMax.
   */
  static void addListParams(StringBuilder sb, int maxSize) {
    assert maxSize >= 0;
    UrlBuilder.appendParam(sb, "decorator", "none");
    UrlBuilder.appendParam(sb, "navType", "simple");
    UrlBuilder.appendParam(sb, "start", "0");
    UrlBuilder.appendParam(sb, "mode", "hide");
    if (maxSize > 0)
      UrlBuilder.appendParam(sb, "tempMax", "" + maxSize);
    UrlBuilder.appendParam(sb, "reset", "true");
    UrlBuilder.appendParam(sb, "sorter/field", "updated");
    UrlBuilder.appendParam(sb, "sorter/order", "DESC");
  }

  static void addViewParams(StringBuilder sb) {
    UrlBuilder.appendParam(sb, "reset", "true");
    UrlBuilder.appendParam(sb, "show", "View &gt;&gt;");
  }

  static void addCriteriaWithUpdated(StringBuilder sb, Collection criteria, long updatedFrom,
    long updatedTill)
  {
    addCriteria(sb, criteria);
    addUpdatedRange(sb, updatedFrom, updatedTill);
  }

  /**
   * Negative or Long.MAX_VALUE bounds are skipped. Each bound is shifted by a minute before
   * formatting: the from bound gains 60000 and the till bound loses 60000. So a till bound under
   * 120000 ms formats to nothing and sends no parameter.
   */
  static void addUpdatedRange(StringBuilder sb, long updatedFrom, long updatedTill) {
    if (updatedFrom >= 0 && updatedFrom < Long.MAX_VALUE)
      addTimeParam(sb, "updated:previous", updatedFrom + 60000L);
    if (updatedTill >= 0 && updatedTill < Long.MAX_VALUE)
      addTimeParam(sb, "updated:next", updatedTill - 60000L);
  }

  static void addCriteria(StringBuilder sb, Collection criteria) {
    for (SearchCriterion criterion : (Collection<SearchCriterion>) criteria) {
      FieldKeyUtil.evaluate(criterion, sb, searchVisitor);
    }
  }

  static void addTimeParam(StringBuilder sb, String param, long duration) {
    String periods = formatDuration(duration);
    if (periods != null)
      UrlBuilder.appendParam(sb, param, periods);
  }

  /**
   * Durations under one minute return null. Otherwise the result is '-' followed by day, hour and
   * minute parts, with seconds dropped; for example, 7,260,000 ms gives parts 0 d, 2 h and 1 m.
   */
  static String formatDuration(long timeMillis) {
    if (timeMillis < 60000L)
      return null;
    // days, hours and minutes of the duration in milliseconds
    StringBuilder sb = new StringBuilder("-");
    FieldKeyUtil.appendDurationPart(sb, timeMillis / 86400000L, 'd');
    long restDay = timeMillis % 86400000L;
    FieldKeyUtil.appendDurationPart(sb, restDay / 3600000L, 'h');
    FieldKeyUtil.appendDurationPart(sb, restDay % 3600000L / 60000L, 'm');
    return sb.toString();
  }
}
