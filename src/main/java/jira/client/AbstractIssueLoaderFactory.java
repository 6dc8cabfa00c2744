package jira.client;

import java.util.Collections;
import java.util.List;

/**
 * A responder of the chain that IssueContext builds: it turns an issue task into the loader that
 * does the work, and runs loaders inside the session that its session handler sets up.
 */
public abstract class AbstractIssueLoaderFactory {
  protected final AuthContext context;

  protected AbstractIssueLoaderFactory(AuthContext context) {
    this.context = context;
  }

  public AuthContext getContext() {
    return context;
  }

  /**
   * getAuthContext and getContext return the same object.
   */
  public AuthContext getAuthContext() {
    return context;
  }

  /**
   * The loader for the task, or null when this responder does not handle the task's kind.
   */
  protected abstract JiraTaskBase createLoader(IssueTask task);

  /**
   * The handler that logs in or applies the stored session to a request.
   */
  protected abstract Authenticator createSessionHandler(boolean allowAnonymous);

  /**
   * Forgets the stored session state.
   */
  protected void resetState() {
  }

  /**
   * Keeps what the finished loader left in its session.
   */
  protected void saveCookiesFromResult(JiraTaskBase task) {
  }

  /**
   * The steps this responder adds to the task: its loader, if it has one with work to do.
   */
  public List createTasks(IssueTask task) {
    JiraTaskBase loader = createLoader(task);
    // No loader, or a loader with nothing to do, gives null rather than an empty list, so callers
    // must check for null.
    if (loader == null || !loader.hasWork())
      return null;
    return Collections.singletonList(loader);
  }

  /**
   * Runs one loader: sets up the session, runs the loader, then keeps the session state. A login
   * demanded by the server drops the stored session.
   */
  public void load(JiraTaskBase task) {
    AuthRequest request = task.getEnvironment();
    try {
      // The session handler is always made with allowAnonymous false here.
      createSessionHandler(false).execute(request, task.isUserRequest(), task.isAuthRequired(), task.getSavedException());
      task.run();
    } catch (LoginRequiredException e) {
      // The stored session is dropped before the demand is rethrown, so the caller still sees the
      // login demand.
      resetState();
      throw e;
    } finally {
      // Cookies are kept even when the loader failed or a login was demanded.
      saveCookiesFromResult(task);
    }
  }

  /**
   * Runs a task built for a facade request.
   */
  public void register(JiraTaskBase task) {
    load(task);
  }
}
