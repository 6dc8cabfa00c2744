/*
 * Loads issues from several query sources one at a time through one connection, returning one page
 * per call until every source is used up. create splits the progress listener per source and
 * builds the connection container. Each loadNextBatch call runs a one-time cookie sync, picks or
 * creates the PagedIssueLoader for the current source, loads one page and decides whether that
 * source is finished. The page size the last loader settled on carries over to the next source,
 * and the set of seen issues is cleared whenever a new source starts. release detaches the
 * connection resources and reports the final failure.
 */
package jira.client;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.detach.DetachComposite;

/**
 * Loads the issues of several sources one after another, sharing the connection
 * and the page size between them.
 */
public class IssueBatchFetcher {

  private final IssueNavigatorSource context;
  private final DetachComposite detachables;
  private final RemoteLoader query;
  private final AuthRequest container;

  private final Collection[] sources;
  private final ProgressListener[] listeners;
  private int sourceIndex = 0;

  private final Set seenIssues = Collections15.hashSet();
  private PagedIssueLoader currentLoader;
  private Integer pageSize = null;

  private boolean usePager = true;
  private boolean initialized = false;

  private IssueBatchFetcher(IssueNavigatorSource context, DetachComposite detachables, RemoteLoader query, Collection[] sources,
    ProgressListener[] listeners, AuthRequest container)
  {
    this.context = context;
    this.detachables = detachables;
    this.query = query;
    this.container = container;
    this.sources = sources;
    this.listeners = listeners;
  }

  public static IssueBatchFetcher create(IssueNavigatorSource query, ComponentContext context, ProgressListener listener,
    Collection sourceIssues)
  {
    // Gives one listener per source, indexed in the same order as the sources array.
    ProgressListener[] listeners = ProgressListeners.split(listener, sourceIssues.size());
    Collection[] sources = (Collection[]) sourceIssues.toArray(new Collection[sourceIssues.size()]);
    AuthContext authContext = query.getAuthContext();
    DetachComposite detachables = new DetachComposite();
    AuthRequest container = new AuthRequest(context);
    SessionSupplier supp = new SessionSupplier(authContext, detachables, context);
    container.setAttribute(AttributeKeys.CONNECTION, supp);
    final JiraConnection conn = (JiraConnection) container.getAttribute(AttributeKeys.CONNECTION);
    RemoteLoader requester = new HttpRequester(conn, true);
    return new IssueBatchFetcher(query, detachables, requester, sources, listeners, container);
  }

  public String getServerUrl() {
    AuthContext authContext = context.getAuthContext();
    return authContext.get(AttributeKeys.SITE);
  }

  /**
   * Loads the next page of issues.<br/>
   * Returns null when all sources are loaded.
   */
  public Collection loadNextBatch() {
    initialize();
    PagedIssueLoader loader = ensureLoader();
    if (loader == null)
      return null;
    // Cancellation is checked before each page request, so a cancelled status stops loading before
    // any network call for that page.
    IssuePage.checkCancelled(container.getStatus());
    AuthException authFailure = null;
    try {
      IssuePage issuePage = loader.loadNextPage();
      List items = issuePage.loadPage(seenIssues, container.getStatus());
      // A finished source hands its page size on to the next loader; otherwise the progress total
      // is fetched if it is still unknown.
      if (loader.onPageLoaded(issuePage))
        finishLoader();
      else
        loader.updateTotal();
      return items;
    } catch (AuthException e) {
      authFailure = e;
      throw e;
    } finally {
      // authFailure stays null unless an AuthException escaped, so the handler runs after every
      // attempt, successful or not.
      query.handleError(authFailure);
    }
  }

  private void initialize() {
    if (initialized)
      return;
    new CrowdCookieSync(context, false).execute(container, false, false, null);
    initialized = true;
  }

  public void release(AuthException authFail) {
    detachables.detach();
    query.handleError(authFail);
  }

  private PagedIssueLoader ensureLoader() {
    // A loader whose date window has closed is retired before a new one is considered.
    if (currentLoader != null && currentLoader.isDone())
      finishLoader();
    if (currentLoader == null && sourceIndex < sources.length) {
      ProgressListener listener = sourceIndex < listeners.length ? listeners[sourceIndex] : null;
      currentLoader = PagedIssueLoader.create(getServerUrl(), query, getSession(), sources[sourceIndex], listener, usePager);
      // An unbounded remaining count means the loader stops only on its own page checks, and each
      // request asks for a full page.
      currentLoader.setRemainingIssues(Integer.MAX_VALUE);
      currentLoader.resetPageSize(pageSize);
      // seenIssues only removes duplicates within one source, not across sources.
      seenIssues.clear();
      sourceIndex++;
    }
    return currentLoader;
  }

  private void finishLoader() {
    PagedIssueLoader local = currentLoader;
    currentLoader = null;
    if (local != null) {
      pageSize = local.getMaxPageSize();
      local.finishProgress();
    }
  }

  private JiraConnection getSession() {
    return (JiraConnection) container.getAttribute(AttributeKeys.CONNECTION);
  }

  public Integer getPageSize() {
    return pageSize;
  }

  public void setPageSize(Integer pageSize) {
    this.pageSize = pageSize;
  }

  public void setUsePager(boolean usePager) {
    this.usePager = usePager;
  }
}
