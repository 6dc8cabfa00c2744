/*
 * Maps each issue task kind to the loader object that runs it, and stores the HTTP cookies left on
 * a finished task's connection as saved state of the auth context. createLoader dispatches on the
 * task kind and casts the task to the matching request type. saveCookiesFromResult groups the
 * connection's cookies into form params, drops one navigator cookie, and saves only when
 * cookiesChanged finds a difference from what is already stored. resetState clears that stored
 * state.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Log;
import org.apache.commons.httpclient.Cookie;

public class IssueNavigatorSource extends AbstractIssueLoaderFactory {
  /**
   * Read once when the class loads, so later changes to the setting do not affect this value.
   */
  public static final boolean considerAnyCookieAsAuth = Settings.getBoolean("jira.http.consider.any.cookie.as.auth");

  public IssueNavigatorSource(AuthContext context) {
    super(context);
  }

  @Override
  protected JiraTaskBase createLoader(IssueTask task) {
    // Each case casts the task to the type that goes with its kind, so a task whose kind and class
    // disagree throws ClassCastException; kinds without a case fall through and return null.
    switch (task.getKind()) {
      case FIND_ISSUES:
        return new DateFormats(context, (FindIssuesTask) task);
      case COUNT_ISSUES:
        return new IssueQueryUtils(context, (CountIssuesRequest) task);
      case GET_ISSUES:
        return new IssueLoader(context, (GetIssuesTask) task);
      case LOAD_METADATA:
        return new MetaDataLoader(context, (LoadMetadataTask) task);
      case GET_QUERY_URL:
        return new QueryLoader(context, (QueryUrlTask) task);
      case GET_ATTACHMENTS:
        return new AttachmentsLoader(context, (AttachmentListTask) task);
      case GET_MISC_HTTP_LOADER:
        return new RemoteRequestTask(context, (MiscHttpLoaderTask) task);
      case ASSIGN_ISSUE:
        return new AssignIssueAction(context, (AssignIssueRequest) task);
      case GET_DATE_FORMATS:
        return new DateFormatLoader(context, (DateFormatsTask) task);
      case REMOVE_LINK:
        return new LinkDeleteTask(context, (RemoveLinkTask) task);
      case PEEK_AT_ISSUE_PAGES:
        return new IssueWatchVoteReader(context, (PeekIssuePagesTask) task);
    }
    return null;
  }

  @Override
  protected void resetState() {
    // Saving null discards the stored cookie params for this context.
    ClientSupport.saveState(context, null);
  }


  @Override
  protected void saveCookiesFromResult(JiraTaskBase task) {
    try {
      if (task == null)
        return;
      JiraConnection connection = (JiraConnection) task.getEnvironment().get(AttributeKeys.CONNECTION);
      // A task without a connection in its environment leaves the stored state untouched.
      if (connection == null)
        return;
      Cookie[] cookies = connection.getHttpClient().getState().getCookies();
      // An empty cookie jar also keeps the old state rather than clearing it.
      if (cookies == null || cookies.length == 0)
        return;
      FormParams params = UrlBuilder.toParams(UrlBuilder.groupCookies(cookies));
      // This cookie is never stored, so a change to it alone does not trigger a save.
      params.remove("jira.issue.navigator.type");
      FormParams old = ClientSupport.loadState(context);
      if (cookiesChanged(old, params)) {
        // only cookie names are logged, values may carry session credentials
        Log.debug(task + ": updating cookies from " + (old == null ? null : old.keySet()) + " to " + params.keySet());
        ClientSupport.saveState(context, params);
      }
    } catch (RuntimeException e) {
      // Runtime failures are logged and swallowed, so a cookie problem does not propagate out of
      // this method.
      Log.error(e);
    }

  }

  /**
   * Two nulls count as equal and one null as changed; otherwise sizes, key sets and, per key,
   * cookie lists are compared. Each old cookie must match some new one by UrlBuilder.sameCookie,
   * so order is ignored: old [a, b] and new [b, a] are unchanged. Lists of equal size also pass
   * when old is [a, a] and new is [a, b], since both old entries find a.
   */
  private boolean cookiesChanged(FormParams old, FormParams params) {
    if (old == null || params == null) {
      if (old == params)
        return false;
      else
        return true;
    }
    if (old.size() != params.size()) return true;
    // Sizes are already equal here, so both being empty means no change.
    if (old.size() == 0) return false;
    Set keys = old.keySet();
    if (!keys.equals(params.keySet()))
      return true;
    for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
      String key = (String) iterator.next();
      List oldValues = old.getAll(key);
      List newValues = params.getAll(key);
      if (oldValues == null && newValues == null)
        continue;
      if (oldValues == null || newValues == null || oldValues.size() != newValues.size())
        return true;
      for (Iterator j = oldValues.iterator(); j.hasNext();) {
        Cookie oldValue = (Cookie) j.next();
        boolean foundMatch = false;
        for (Iterator k = newValues.iterator(); k.hasNext();) {
          Cookie newValue = (Cookie) k.next();
          if (UrlBuilder.sameCookie(oldValue, newValue)) {
            foundMatch = true;
            break;
          }
        }
        if (!foundMatch)
          return true;
      }
    }
    return false;
  }

  @Override
  protected Authenticator createSessionHandler(boolean allowAnonymous) {
    // Each call builds a new CrowdCookieSync tied to this factory.
    return new CrowdCookieSync(this, allowAnonymous);
  }
}
