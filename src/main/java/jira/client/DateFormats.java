/*
 * Loads issues for a search task page by page, feeds each one to the task, and also formats dates
 * and ages for log messages. loadExtra walks the task's criterion collections in order, giving
 * each one its own slice of the overall progress. For each collection, loadBatch drains one
 * PagedIssueLoader while a shared limit counts down. The largest page size seen is kept in the
 * connection properties under maxPageSizeKey, so the next batch starts from it. If nothing was
 * stored but the task reports a positive total, checkLoginStale may throw to force a new login.
 */
package jira.client;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.TypedKey;

class DateFormats extends AbstractJiraClient {
  static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd HH:mm:ss");
  private final FindIssuesTask progress;
  private ProgressListener[] subProgresses;
  private boolean supportsPaging;
  private static final TypedKey maxPageSizeKey = TypedKey.create("maxpagesize");


  public DateFormats(AuthContext acx, FindIssuesTask progress) {
    super(acx, progress.getStore(), false);
    this.progress = progress;
  }

  @Override
  protected void loadContent() {
  }

  @Override
  protected void loadExtra() {
    progress.getProgress().setProgress(0.0, "Waiting for reply from server");
    Collection suppliers = progress.getKeys();
    int count = suppliers.size();
    if (count == 0) {
      progress.getProgress().setProgress(1.0, null);
      return;
    }
    initSubProgress(count);
    supportsPaging = isVersionAtLeast("3.7", false, true);
    int limit = progress.getCount();
    // A non-positive count means no cap. For example, 0 becomes Integer.MAX_VALUE, so loadBatch
    // never reaches zero early.
    if (limit <= 0) limit = Integer.MAX_VALUE;
    int i = 0;
    for (Iterator ii = suppliers.iterator(); ii.hasNext();) {
      Collection criterion = (Collection) ii.next();
      ProgressListener progressListener = null;
      // There is one sub-listener per collection, and an index past the array passes null instead.
      if (i < subProgresses.length)
        progressListener = subProgresses[i];
      i++;

      // Each batch returns what is left of the limit. For example, a limit of 100 with 60 issues
      // in the first batch leaves 40 for the next, and reaching 0 stops the loop.
      limit = loadBatch(criterion, progressListener, limit);
      if(limit <= 0) {
        Log.debug("fd: no issues left .c (" + limit + ")");
        break;
      }
    }

    checkLoginStale();
    progress.getProgress().setProgress(1.0, null);
  }

  /**
   * Throws CaptchaRequiredException only when no issue was stored, the task's total is at least 1
   * and tryStart on the task returns true; otherwise it returns quietly.
   */
  private void checkLoginStale() {
    int stored = progress.getLoadedCount();
    if (stored > 0)
      return;

    Integer finished = progress.getTotal();
    if (finished == null || finished.intValue() < 1)
      return;

    // checking if login has become stale
    if (progress.tryStart()) {
      Log.warn(this + ": suspecting that login cookie is stale, trying relogin");
      throw new CaptchaRequiredException("");
    }
  }

  private int loadBatch(Collection criterion, ProgressListener progressListener, int limit) {
    PagedIssueLoader paging = PagedIssueLoader.create(getBaseUrl(), getRequester(), getConnection(), criterion, progressListener, supportsPaging);
    paging.resetPageSize((Integer) getConnection().getProperties().get(maxPageSizeKey));
    paging.setRemainingIssues(limit);
    // Keys seen on earlier pages of this batch are kept here, so IssuePage drops an issue that
    // reappears on a later page.
    Set loadedKeys = Collections15.hashSet();
    while (!paging.isDone()) {
      IssuePage page = paging.loadNextPage();
      List issues = page.loadPage(loadedKeys, progress.getStore().getStatus());
      onLoadFinished((AuthException) null);
      for (Iterator ii = issues.iterator(); ii.hasNext();) {
        IssueData issueData = (IssueData) ii.next();
        progress.loadIssue(issueData, false);
      }
      // The loader decides from the finished page whether to stop; otherwise the total is
      // refreshed before the next page is requested.
      if(paging.onPageLoaded(page)) {
        break;
      }
      paging.updateTotal();
    }
    getConnection().getProperties().put(maxPageSizeKey, paging.getMaxPageSize());
    return paging.getRemainingIssues();
  }

  public static String formatDate(Date date) {
    if (date == null) return "null";
    else return dateFormat.format(date);
  }

  public static String formatAge(long age) {
    // Long.MAX_VALUE or a negative age prints ---. Otherwise the age is subtracted from now, so
    // 60000 gives the time one minute ago.
    return age == Long.MAX_VALUE || age < 0 ? "---" : formatDate(new Date(System.currentTimeMillis() - age));
  }

  private void initSubProgress(int count) {
    assert subProgresses == null || subProgresses.length == count;
    // The split happens once, and on a later call the assert requires the same count.
    if (subProgresses == null) subProgresses = ProgressListeners.split(progress.getProgress(), count);
  }
}
