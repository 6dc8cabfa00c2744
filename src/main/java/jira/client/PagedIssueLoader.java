/*
 * Fetches the issues of one source in pages, in one of two modes. In pager mode each request
 * passes a start offset that advances past the issues received. In date mode the source's own date
 * filters are removed and replaced by an update-time window, given as ages in milliseconds; after
 * each page, the window's newer edge moves back to the oldest issue received. The first request
 * uses a small page and later requests the maximum. onPageLoaded decides after each page whether
 * the source is finished, and a 403 that names a server page limit lowers the maximum and retries
 * once.
 */
package jira.client;

import java.util.Collection;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.almworks.util.Log;
import org.almworks.util.Util;

/**
 * Loads the issues of one source page by page, either by pager offset or by update-time windows.
 */
class PagedIssueLoader {

  /**
   * Default maximum number of issues loaded in one request, clamped to 10..1000.
   */
  private static final int maxLoad = Math.max(Math.min(1000, Settings.getInt("jira.xml.maxload", 100)), 10);

  private static final float growthFactor = 5F; // page size multiplier when the server reports no total

  private final JiraConnection session;
  private final String baseUrl;
  private final RemoteLoader query;
  private final DownloadProgress progress;
  private final boolean usePager;

  private final Collection issueKeys;
  /**
   * startMillis and endMillis are ages before now: startMillis is the older edge of the window and
   * endMillis the newer edge; both are -1 in pager mode.
   */
  private long startMillis;
  private long endMillis;
  private Date earliestRequested;
  private int remainingIssues;
  private int pageSize;
  /**
   * Set once a page reports duplicates; after that, requests ignore the remaining count and ask
   * for a full page.
   */
  private boolean exhausted;
  private int pagerOffset = 0;
  private int maxPageSize;
  private int smallPageSize;

  private PagedIssueLoader(String baseUrl, RemoteLoader query, JiraConnection session, Collection issueKeys, DownloadProgress progress, boolean usePager) {
    this.baseUrl = baseUrl;
    this.query = query;
    this.session = session;
    this.progress = progress;
    this.usePager = usePager;
    // prepareCollection reads usePager and session, so both must be assigned before this call.
    this.issueKeys = prepareCollection(issueKeys);
  }

  public static PagedIssueLoader create(String baseUrl, RemoteLoader query, JiraConnection session, Collection issueKeys, ProgressListener originalListener, boolean usePager) {
    DownloadProgress progress = new DownloadProgress(originalListener);
    return new PagedIssueLoader(baseUrl, query, session, issueKeys, progress, usePager);
  }

  private Collection prepareCollection(Collection collection) {
    if (usePager) {
      endMillis = startMillis = -1;
      return collection;
    } else {
      DateRange dr = IssueQueryUtils.findDateRange(collection);
      Date latestRequested = (Date) dr.getLatest();

      long now = System.currentTimeMillis();
      earliestRequested = (Date) dr.getEarliest();
      if (earliestRequested == null) {
        // No earliest date means the window reaches back without limit.
        startMillis = Long.MAX_VALUE;
      } else {
        long st = session.getServerTime();
        if (st == 0) {
          // Without server time the local clock is used, with one extra day of margin; otherwise
          // the age is measured on the server clock.
          startMillis = now - earliestRequested.getTime() + 24 * 60 * 60 * 1000L;
        } else {
          startMillis = st - earliestRequested.getTime();
        }
      }
      // The newer edge starts one day newer than the latest requested date and never goes below 0.
      // For example, a latest date three days ago gives an age of two days.
      endMillis = latestRequested != null ? now - latestRequested.getTime() - 24 * 60 * 60 * 1000L : 0; // day
      if (endMillis < 0)
        endMillis = 0;
      return IssueQueryUtils.excludeDateFilters(collection);
    }
  }

  public void resetPageSize(Integer maximum) {
    if (maximum != null)
      setPageLimit(maximum);
    else
      setPageLimit(maxLoad);
    // Every source starts with the small page; with a limit of 100, that is 20 issues.
    pageSize = smallPageSize;
  }

  public int getMaxPageSize() {
    return maxPageSize;
  }

  public int getRemainingIssues() {
    return remainingIssues;
  }

  public void setRemainingIssues(int remainingIssues) {
    this.remainingIssues = remainingIssues;
  }

  public boolean onPageLoaded(IssuePage page) {
    int pageTotal = page.getPushedCount();
    int pageLoaded = page.getLoadedCount();
    if (page.hasDuplicates()) {
      exhausted = true;
      if (usePager) {
      }
    }
    // Integer.MAX_VALUE marks an unlimited count that is never decremented.
    if (remainingIssues < Integer.MAX_VALUE) {
      remainingIssues -= pageTotal;
      if (remainingIssues <= 0) {
        Log.debug("fd: no issues left .a (" + remainingIssues + ")");
        return true;
      }
    }

    if (pageLoaded <= 0) {
      Log.debug("fd: no issues loaded");
      return true;
    }

    // A pager page that is less than 90% full is taken as the last. For example, with a page size
    // of 100, fewer than 90 loaded issues finishes the source.
    if (usePager && pageLoaded < pageSize * 9 / 10) {
      Log.debug("fd: ups: page " + pageSize + ", loaded " + pageLoaded + ", finishing");
      return true;
    }

    if (pageSize < maxPageSize) {
      // начинем с малых страниц; потом переходим на большие
      pageSize = maxPageSize;
    } else if (pageTotal == 0) {
      if (usePager) {
        Log.warn("all loaded");
        return true;
      }

      // In date mode, a page less than a quarter full ends the source; otherwise the page size
      // grows fivefold, for example from 100 to 500.
      if (pageLoaded < pageSize / 4) {
        // looks like we are at the end
        Log.debug("fd: looks like there are no more issues (" + pageLoaded + "; " + pageSize + ")");
        return true;
      }
      pageSize *= growthFactor;
      Log.warn("hfi: bad paging: increasing page size to " + pageSize);
    }

    if (usePager) {
      int toi = pagerOffset + pageLoaded - 1;
      // The next offset is the last issue of this page, so consecutive pages overlap by one. For
      // example, offset 0 with 100 loaded gives 99, while a single loaded issue advances the
      // offset by one.
      pagerOffset = toi > pagerOffset ? toi : (pagerOffset + 1);
    } else {
      long serverTime = session.getServerTime();
      Date oldestReceived = page.getOldestDate();
      assert oldestReceived != null : pageLoaded + " " + pageTotal;
      // Stops when the oldest issue received is older than the earliest requested date, which
      // means the window has been covered.
      if (oldestReceived == null
        || (earliestRequested != null && earliestRequested.after(oldestReceived)))
      {
        Log.debug("fd: oldestReceived " + DateFormats.formatDate(oldestReceived)
          + "; earliestRequested " + DateFormats.formatDate(earliestRequested));
        return true;
      }
      // The window's newer edge moves to the age of the oldest issue received, so the next page
      // continues further back.
      endMillis = serverTime - oldestReceived.getTime();
    }
    return false;
  }

  public IssuePage loadNextPage() {
    try {
      return fetchPage();
    } catch (HttpStatusException e) {
      // Only a 403 whose body names a smaller allowed size is retried, and only once; a failure of
      // the retry propagates.
      int allowedPageSize = extractAllowedPageSize(e);
      if (allowedPageSize > 0) {
        Log.warn("JIRA said we have to use issues page size limit " + allowedPageSize + ", ok...");
        setPageLimit(allowedPageSize);
        pageSize = maxPageSize;
        return fetchPage();
      } else {
        throw e;
      }
    }
  }

  private void setPageLimit(int maxPage) {
    // Limits are clamped to 1..1000, and the small page is a fifth of the maximum but at least 1;
    // for example, 50 gives 10.
    maxPageSize = Math.max(Math.min(1000, maxPage), 1);
    smallPageSize = Math.max(maxPageSize/5, 1);
  }

  private int extractAllowedPageSize(HttpStatusException e) {
    if (e.getStatusCode() != 403)
      return 0;
    String text = e.getBody();
    // Expects text such as "not allowed ... 50 ... current ... 200", where the first number is the
    // allowed size and the second is the requested one.
    Pattern p = Pattern.compile(".*not allowed[^\\d]+(\\d+)[^\\d]+current[^\\d]+(\\d+)", Pattern.CASE_INSENSITIVE);
    Matcher m = p.matcher(text);
    if (!m.find())
      return 0;
    String strMax = m.group(1);
    String strCurrent = m.group(2);
    int maximum = Util.toInt(strMax, -1);
    int current = Util.toInt(strCurrent, -1);
    // The hint is accepted only if it is positive and smaller than the reported current size, and
    // that current size does not exceed this loader's page size.
    if (maximum <= 0 || maximum >= current || current > pageSize)
      return 0;
    return maximum;
  }

  private IssuePage fetchPage() {
    // The request size is capped by the remaining count, with a minimum of 1, unless duplicates
    // have been seen.
    int maxLoadNow = exhausted ? pageSize : Math.min(Math.max(1, remainingIssues), pageSize);
    if (usePager)
      Log.debug("hfi: requesting page PP[" + pagerOffset + "]; max=" + maxLoadNow);
    else
      Log.debug("hfi: requesting page DP[" + DateFormats.formatAge(startMillis) + "; "
        + DateFormats.formatAge(endMillis) + "]; max=" + maxLoadNow);
    StringBuilder params = new StringBuilder();
    SearchParams.addCriteriaWithUpdated(params, issueKeys, startMillis, endMillis);
    SearchParams.addListParams(params, maxLoadNow);
    if (usePager)
      UrlBuilder.appendParam(params, "pager/start", String.valueOf(pagerOffset));
    // The search path is placed in front of the parameters built above.
    params.insert(0, getServerPath());
    return new IssuePage(params.toString(), getBaseUrl(), query, maxLoadNow, progress);
  }

  private String getBaseUrl() {
    return baseUrl;
  }

  private String getSearchPath() {
    return ClientSupport.navigatorPath(getBaseUrl());
  }

  private String getServerPath() {
    return ClientSupport.searchRequestXmlPath(getBaseUrl());
  }

  public void updateTotal() {
    // Only the first call fetches a count; clamping to 0 marks the total as known even when the
    // fetched count is negative.
    if (!progress.isTotalKnown()) {
      String url = IssueQueryUtils.buildQueryUrl(getSearchPath(), issueKeys, startMillis, endMillis);
      int count = Math.max(0, IssueQueryUtils.fetchIssueCount(query, url));
      progress.setTotal(count);
    }
  }

  public boolean isDone() {
    // In pager mode both values stay -1, so this is false; in date mode it turns true once the
    // newer edge has moved past the older one.
    return startMillis < endMillis;
  }

  public void finishProgress() {
    progress.finish();
  }
}
