/*
 * Caches one issue's key, id and data, with a version and a dirty flag that decide staleness.
 * selectOrigin picks an origin that supplies the requested fields, nextOrigin maps it to a
 * loadable one, and loadFromOriginChain fetches XML by key, pages by id, or both for full details.
 * resolveIssue combines each fetched result with the cache by replacing, merging or, on a value
 * conflict, reloading another origin, and applyIssue stores the outcome and clears staleness. A
 * chain makes at most three nested loads.
 */
package jira.client;

import java.util.Set;

import org.almworks.util.Util;

class IssueState {
  private String issueKey;
  /**
   * -1 means no id is bound yet.
   */
  private int issueId = -1;
  private IssueData issueData;
  /**
   * The clock version current when the data was last applied.
   */
  private int version = 0;
  private boolean dirty = false;

  public String getIssueKey() {
    return issueKey;
  }

  public IssueData getIssueData() {
    return issueData;
  }

  public void bindIssue(int id, String key) {
    DebugLog.assertTrue(key != null, "Missing issue key", id);
    issueId = id;
    issueKey = key;
  }

  public int getIssueId() {
    return issueId;
  }

  static IssueOrigin selectOrigin(Set<IssueField> fields, IssueOrigin currentOrigin) {
    // Since && binds tighter than ||, the current origin is kept when it has all fields, and null
    // is returned when there is no origin and no fields.
    if (currentOrigin != null && currentOrigin.hasFields(fields) || (currentOrigin == null && fields.isEmpty()))
      return currentOrigin;

    // Pages are tried before XML, so pages win when both would suffice.
    if (currentOrigin != IssueOrigin.PEEK_AT_ISSUE_PAGES && IssueOrigin.PEEK_AT_ISSUE_PAGES.hasFields(fields))
      return IssueOrigin.PEEK_AT_ISSUE_PAGES;

    if (currentOrigin != IssueOrigin.XML && IssueOrigin.XML.hasFields(fields)) {
      assert(currentOrigin == null || currentOrigin == IssueOrigin.SOAP_CREATE_ISSUE || currentOrigin == IssueOrigin.SOAP_UPDATE_ISSUE ||
             currentOrigin == IssueOrigin.SOAP_APPLY_WORKFLOW_ACTION || currentOrigin == IssueOrigin.REQUEST_MISSING_ISSUE_DELETION) : currentOrigin;
      return IssueOrigin.XML;
    }

    // Full details is the fallback; the assertion only logs when even it lacks a field.
    DebugLog.assertTrue(IssueOrigin.XML_WITH_DETAILS.hasFields(fields), "No origin satisfies the required keys", fields, "; current origin is", currentOrigin);
    return IssueOrigin.XML_WITH_DETAILS;
  }

  public IssueData loadFromOrigin(IssueOrigin origin, SyncHelper syncHelper, int currentVersion) {
    // The chain counts as peeked only when it starts at the pages.
    return loadFromOriginChain(origin, syncHelper, currentVersion, origin == IssueOrigin.PEEK_AT_ISSUE_PAGES, 3);
  }

  private IssueData loadFromOriginChain(IssueOrigin origin, SyncHelper syncHelper, int currentVersion, boolean peeked, int attemptsLeft) {
    // Each nested level takes one attempt. Starting from 3, the levels run with 2, 1 and 0 left,
    // and a fourth nested load throws.
    if (--attemptsLeft < 0) {
      ClientException ex = new ClientException("Cannot get issue from " + origin);
      DebugLog.warning(ex);
      throw ex;
    }
    // A null origin is treated as EMPTY and ends in the default branch.
    switch (Util.NN(origin, IssueOrigin.EMPTY)) {
    case XML_WITH_DETAILS:
      // The XML half gets half the progress; resolveIssue already applies its result, so the page
      // load that follows resolves against it.
      loadFromOriginChain(IssueOrigin.XML, syncHelper.subTask(0.5), currentVersion, false, attemptsLeft);
      return loadFromOriginChain(IssueOrigin.PEEK_AT_ISSUE_PAGES, syncHelper, currentVersion, true, attemptsLeft);

    case PEEK_AT_ISSUE_PAGES:
      int id = getIssueId();
      // Peeking needs a positive id; the key alone is not enough.
      if (id <= 0) {
        DebugLog.error("Cannot peek at issue pages for issue with id =", id);
        return null;
      }
      IssueData issue = syncHelper.subTask(0.9).peekIssuePages(id);
      return resolveIssue(issue, syncHelper, currentVersion, peeked, attemptsLeft);

    case XML:
      String key = getIssueKey();
      if (key == null) {
        DebugLog.warning("Cannot load issue from XML", this);
        return null;
      }
      issue = syncHelper.subTask(0.9).loadIssueXml(key);
      return resolveIssue(issue, syncHelper, currentVersion, peeked, attemptsLeft);

    default:
      // No subtask was started here, so the helper is marked done directly.
      syncHelper.done();
      DebugLog.error("Cannot get issue from", origin);
      return null;
    }
  }

  static IssueOrigin nextOrigin(IssueOrigin requiredOrigin) {
    // Loadable origins pass through and null becomes XML. Any other origin needs full details when
    // it includes the page fields, and plain XML otherwise.
    if (requiredOrigin == IssueOrigin.XML || requiredOrigin == IssueOrigin.PEEK_AT_ISSUE_PAGES || requiredOrigin == IssueOrigin.XML_WITH_DETAILS)
      return requiredOrigin;
    if (requiredOrigin == null)
      return  IssueOrigin.XML;
    if (IssueOrigin.PEEK_AT_ISSUE_PAGES.isCoveredBy(requiredOrigin))
      return IssueOrigin.XML_WITH_DETAILS;
    else
      return IssueOrigin.XML;
  }
  public IssueData loadIssue(IssueData issue, SyncHelper syncHelper, int currentVersion) {
    // Data that came from the pages counts as already peeked.
    return resolveIssue(issue, syncHelper, currentVersion, issue.getOrigin() == IssueOrigin.PEEK_AT_ISSUE_PAGES, 3);
  }

  /**
   * Combines fresh data with the cached data. Equal or wider origins replace it; a value
   * conflict on shared fields keeps the new data and may reload another origin to make it whole;
   * otherwise the two are merged.
   */
  private IssueData resolveIssue(IssueData currentIssue, SyncHelper syncHelper, int currentVersion, boolean peeked, int attemptsLeft) {
    // A load that found nothing (no issue under the key) gives no issue, as an unbound id does
    if (currentIssue == null)
      return null;
    IssueOrigin replaceOrigin = null;
    // The cached data is the starting point for combining.
    IssueData target = issueData;
    // With no cache, or the same object, the fresh data is taken as is.
    if (target == null || target == currentIssue) {
      target = currentIssue;
    } else {
      IssueOrigin currentOrigin = target.getOrigin();
      IssueOrigin newOrigin = currentIssue.getOrigin();
      // Fresh data whose origin equals or covers the cached origin replaces the cache.
      if (currentOrigin == newOrigin || currentOrigin.isCoveredBy(newOrigin)) {
        target = currentIssue;
      } else {
        if (hasConflict(target, currentIssue, currentOrigin, newOrigin)) {
          target = currentIssue;
          if (newOrigin == IssueOrigin.PEEK_AT_ISSUE_PAGES) {
            // A conflict on page data triggers an XML reload so that both halves come from the
            // same moment.
            replaceOrigin = IssueOrigin.XML;
          } else {
            // A conflict on non-page data reloads the pages only when they were not yet peeked in
            // this chain and the old origin had the page fields.
            replaceOrigin = peeked || !IssueOrigin.PEEK_AT_ISSUE_PAGES.isCoveredBy(currentOrigin) ? null : IssueOrigin.PEEK_AT_ISSUE_PAGES;
          }
        } else {
          // Without a conflict, the two sets of fields are combined.
          target = mergeIssues(target, currentIssue, currentOrigin, newOrigin);
        }
      }
    }
    // The result is applied before any reload, so the reload resolves against it and can end the
    // chain.
    applyIssue(target, currentVersion);
    if (replaceOrigin != null) {
      DebugLog.assertTrue(syncHelper != null);
      if (syncHelper != null)
        target = loadFromOriginChain(replaceOrigin, syncHelper, currentVersion, peeked, attemptsLeft);
    }
    return target;
  }

  private static boolean hasConflict(IssueData target, IssueData currentIssue, IssueOrigin currentOrigin, IssueOrigin newOrigin) {
    boolean result = false;
    // Only fields that both origins provide are compared; the first difference counts as a
    // conflict.
    for (Object oKey: CollectionUtil.intersection(currentOrigin.getFields(), newOrigin.getFields())) {
      IssueField key = (IssueField) oKey;
      result = !Util.equals(target.getValue(key), currentIssue.getValue(key));
      if (result) {
        DebugLog.debug("SSH: conflict", key,  target.getValue(key), currentIssue.getValue(key));
        break;
      }
    }
    return result;
  }

  private static IssueData mergeIssues(IssueData target, IssueData currentIssue, IssueOrigin currentOrigin, IssueOrigin newOrigin) {
    // when the current origin covers the new one, the data we already have is kept
    if (!newOrigin.isCoveredBy(currentOrigin)) {
      // make the wider issue target data
      IssueData loadFrom;
      // The data with the smaller field set is copied into the wider one. With equal sizes, the
      // fresh data becomes the target and takes the cached values.
      if (newOrigin.getFields().size() < currentOrigin.getFields().size()) {
        loadFrom = currentIssue;
      } else {
        loadFrom = target;
        target = currentIssue;
      }
      target.copyFrom(loadFrom);
    }
    return target;
  }

  private void applyIssue(IssueData combinedIssue, int currentVersion) {
    // A bound id is never overwritten by loaded data; the key is, as a move gives the issue a new
    // key.
    String loadedKey = (String) combinedIssue.getValue(IssueField.key);
    if (issueKey == null || loadedKey != null)
      issueKey = loadedKey;
    if (issueId < 0)
      issueId = (Integer) combinedIssue.getValue(IssueField.keyId);
    issueData = combinedIssue;
    version = currentVersion;
    dirty = false;
  }

  public boolean isStale(int currentVersion) {
    // Stale when marked dirty, or when data exists from an older version; no data and not dirty is
    // not stale.
    return dirty || (issueData != null && version != currentVersion);
  }

  public void markDirty() {
    dirty = true;
  }
}
