/*
 * Downloads one page of issues as an XML item feed, parses every item and returns only the issues
 * whose keys were not already in the caller's set. Counters from the last loadPage call stay on
 * the object for the caller to read afterwards: new keys, items parsed and whether duplicates were
 * seen. The oldest update date across all parsed items is kept the same way. Progress is reported
 * through an IssuePageProgress listener that reads batchSize and pageProgress from this page.
 */
package jira.client;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.jdom.Document;
import org.jdom.Element;

class IssuePage {
  private final String url;
  private final String sourceName;
  private final RemoteLoader requests;
  final int batchSize;
  final DownloadProgress pageProgress;

  private Document page;
  private int pushedCount;
  private int loadedCount;
  private boolean duplicated = false;
  private Date oldestDate = null;
  private static final long staleThreshold = 1552000L;
  private static final float loadRatio = 0.9f;

  public IssuePage(String url, String sourceName, RemoteLoader requests, int batchSize, DownloadProgress pageProgress)
  {
    this.url = url;
    this.sourceName = sourceName;
    this.requests = requests;
    // A negative batch size is clamped to 0.
    this.batchSize = Math.max(0, batchSize);
    this.pageProgress = pageProgress;
  }

  public List loadPage(Set loadedKeys, ComponentContext componentContext) {
    int pushedKeysOnStart = loadedKeys.size();
    HttpRequest request = requests.fetch(url, true, "issues");
    request.setProgressListener(new IssuePageProgress(this));
    try
    {
        request.execute();
    }
    catch (AuthException e)
    {
        // HTTP 400 is turned into CaptchaRequiredException with the URL; any other auth failure is
        // rethrown unchanged.
        if(e instanceof HttpStatusException && ((HttpStatusException) e).getStatusCode() == 400)
            throw new CaptchaRequiredException(e, url);
        else
            throw e;
    }
    try {
      page = request.getXmlDocument();
    } catch (XmlResponseException e) {
      // A response that is not XML is checked for a login page, and finding one raises
      // LoginRequiredException.
      if (ErrorPageDetector.isLoginPage(request.getDocument().getRootElement()))
        throw new LoginRequiredException();
      else
        throw e;
    }

    List loadedIssues = Collections15.arrayList();
    int loadedIssuesOnPage = parseIssues(page, url, sourceName, loadedKeys, loadedIssues, componentContext);
    int keysAddedDuringLoad = loadedKeys.size() - pushedKeysOnStart;
    assert keysAddedDuringLoad >= 0 : keysAddedDuringLoad + " " + url;
    // One surplus item is tolerated. For example, 10 items with 8 new keys gives 10 > 9 and sets
    // the duplicated flag, while 10 items with 9 new keys does not.
    if (loadedIssuesOnPage > keysAddedDuringLoad + 1) {
      // odd case: we received more issues than there was unknown keys
      Log.warn("some issues are loaded twice: loaded " + loadedIssuesOnPage
        + ", pushed " + keysAddedDuringLoad);
      duplicated = true;
    }
    // pushedCount counts only new keys and loadedCount counts every parsed item, and progress
    // advances by new keys only.
    pushedCount = keysAddedDuringLoad;
    loadedCount = loadedIssuesOnPage;
    pageProgress.advance(keysAddedDuringLoad);

    return loadedIssues;
  }

  private int parseIssues(Document doc, String url, String sourceName, Set loadedKeys, List loadedIssues,
                          ComponentContext componentContext)
  {
    int loadedIssuesOnPage = 0;
    Iterator iterator1 = RssItemParser.getItems(doc, url);
    Locale locale = RssItemParser.parseLocale(doc.getRootElement());
    while (iterator1.hasNext()) {
      // Cancellation is checked before each item, so a long page can stop midway with
      // CancelledException.
      checkCancelled(componentContext);
      Element e1 = (Element) iterator1.next();
      IssueData issueData = RssItemParser.parseIssue(e1, locale, url, sourceName);
      addIfNew(loadedKeys, loadedIssues, issueData);
      // The count includes items skipped as already loaded.
      loadedIssuesOnPage++;

      Date updated = (Date) issueData.getValue(IssueField.updated);
      // The feed is expected newest first, so oldestDate keeps the smallest date. A date later
      // than the current oldest is only logged and does not change it.
      if (updated != null) {
        if (oldestDate == null)
          oldestDate = updated;
        else if (updated.getTime() <= oldestDate.getTime())
          oldestDate = updated;
        else
          Log.warn("out-of-order issue list from server: "
            + DateFormats.dateFormat.format(oldestDate) + "; " + DateFormats.dateFormat.format(updated));
      } else
        Log.warn("critical: issue without update date: " + issueData);
    }
    return loadedIssuesOnPage;
  }

  private void addIfNew(Set loadedKeys, List loadedIssues, IssueData issueData) {
    String key = (String) issueData.getValue(IssueField.key);
    // Set.add returns false for a key already present, which skips the issue.
    boolean fresh = loadedKeys.add(key);
    if (!fresh)
      Log.debug("already loaded: " + key);
    if (fresh)
      loadedIssues.add(issueData);
  }

  public static void checkCancelled(ComponentContext componentContext) {
    Object cancelled = componentContext.getCancelled();
    // Only the Boolean.TRUE object cancels; null or any other value lets parsing go on.
    if (cancelled == Boolean.TRUE)
      throw new CancelledException();
  }


  public Date getOldestDate() {
    return oldestDate;
  }

  public int getPushedCount() {
    return pushedCount;
  }

  public int getLoadedCount() {
    return loadedCount;
  }

  public boolean hasDuplicates() {
    return duplicated;
  }
}
