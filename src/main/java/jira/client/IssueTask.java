/*
 * Base for one client request. execute gathers steps from every loader factory in the context,
 * runs them in order while combining their progress, then runs the finish hook, disposes the
 * lifecycle and releases the store. Each task owns an AuthRequest store whose connection entry
 * comes from a LifespanSupplier tied to the task's lifecycle. Subclasses customise the run through
 * onStart, onFinish, onError, shouldContinue and hasFailed, and carry their own inputs and
 * results. A second call to execute returns without running anything.
 */
package jira.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.detach.Lifecycle;

public abstract class IssueTask {
  protected final IssueContext context;
  private final AuthRequest store;
  private final ProgressListener progress;
  private final TaskKind kind;
  final Lifecycle lifecycle = new Lifecycle();
  private boolean finished = false;
  private boolean started = false;
  private float fraction = 0;
  private Map attributes;
  private int stepCount;
  private int stepsDone = 0;

  protected IssueTask(TaskKind kind, IssueContext context, ComponentContext componentContext) {
    this(kind, context, null, componentContext);
  }

  protected IssueTask(TaskKind kind, IssueContext context, ProgressListener progress,
    ComponentContext componentContext)
  {
    this.kind = kind;
    this.context = context;
    this.progress = progress;
    this.store = new AuthRequest(componentContext);
    // Registering the supplier at construction lets the store hand out a connection as soon as the
    // task exists.
    registerSupplier();
  }

  private void registerSupplier() {
    AuthContext services = context.getAuthContext();
    ComponentContext scope = store.getStatus();
    store.put(AttributeKeys.CONNECTION, new LifespanSupplier(this, services, scope));
  }

  public TaskKind getKind() {
    return kind;
  }

  /**
   * Example: with 4 steps, 2 of them done and a step fraction of 0.5, the overall value is (2 +
   * 0.5) / 4 = 0.625; a lower value reported later is ignored. Without a listener, nothing is
   * computed or stored.
   */
  public void reportProgress(float fraction, String message) {
    if (progress != null) {
      if (stepCount > 0) {
        float stepFraction = 1.0f / stepCount;
        fraction = (stepsDone + fraction) * stepFraction;
      }
      this.fraction = Math.max(this.fraction, fraction);
      this.fraction = Math.max(0, Math.min(1, this.fraction));
      progress.onProgress(this.fraction, message);
    }
  }

  public final void execute() {
    ParserInit.initialize();
    if (started)
      return;
    started = true;
    // Steps are gathered before the try block: if collectSteps throws, onStart, onFinish and store
    // release are all skipped.
    List steps = collectSteps();
    stepCount = steps.size();
    List failures = Collections15.arrayList();
    onStart();
    try {
      runSteps(steps, failures);
      // Failures from single steps are collected rather than thrown. hasFailed decides whether the
      // task counts as finished, and only an unfinished task hands its failures to ResultCleanup.
      finished = hasFailed() == false;
      logResults(failures, finished);
      if (!finished)
        ResultCleanup.cleanUp(failures);
    } catch (AuthException ae) {
      handleError(ae);
    } finally {
      notifyFinished();
      lifecycle.dispose();
      releaseStore();
    }
  }

  private void releaseStore() {
    JiraConnection connection = (JiraConnection) store.find(AttributeKeys.CONNECTION);
    if (connection != null)
      connection.release();
    store.close();
  }

  /**
   * Failures in onFinish or in the listener are logged rather than thrown, so they cannot replace
   * the outcome of execute. An AuthException is dropped without logging, and onEnd is skipped if
   * onFinish throws.
   */
  private void notifyFinished() {
    try {
      onFinish();
      if (progress != null)
        progress.onEnd();
    } catch (AuthException ae) {
      return;
    } catch (Exception e) {
      Log.error(e);
    }
  }

  /**
   * After onError, ae is rethrown; an AuthException raised by onError itself is thrown instead.
   */
  private void handleError(AuthException ae) {
    try {
      onError(ae);
    } catch (AuthException rethrown) {
      throw rethrown;
    } catch (Exception e) {
      Log.error(ae);
    }
    throw ae;
  }

  /**
   * shouldContinue is checked before each step, so a subclass can stop early. A cancellation
   * aborts the loop at once; any other AuthException is recorded and the next step runs. Each
   * step, failed or not, then reports full progress for itself and counts as done.
   */
  private void runSteps(List steps, List failures) {
    for (Iterator ii = steps.iterator(); ii.hasNext();) {
      if (!shouldContinue())
        break;
      FieldSpec step = (FieldSpec) ii.next();
      AbstractIssueLoaderFactory factory = (AbstractIssueLoaderFactory) step.getFactory();
      JiraTaskBase task = (JiraTaskBase) step.getTask();
      try {
        factory.load(task);
      } catch (AuthException ae) {
        if (ae instanceof OperationCancelledException)
          throw ae;
        failures.add(ae);
      } finally {
        reportProgress(1, null);
        stepsDone++;
      }
    }
  }

  /**
   * A factory may return null or a list of tasks; each task is paired with its factory. If no
   * steps result, an inactive auth context raises LoginRequiredException, and otherwise the
   * request is reported as unsupported.
   */
  private List collectSteps() {
    List factories = context.getLoaderFactories();
    List tasks = Collections15.arrayList();
    for (Iterator ii = factories.iterator(); ii.hasNext();) {
      AbstractIssueLoaderFactory loaderFactory = (AbstractIssueLoaderFactory) ii.next();
      List factoryTasks = loaderFactory.createTasks(this);
      if (factoryTasks != null) {
        for (Iterator tii = factoryTasks.iterator(); tii.hasNext();) {
          JiraTaskBase task = (JiraTaskBase) tii.next();
          tasks.add(FieldSpec.create(loaderFactory, task));
        }
      }
    }
    if (tasks.size() == 0) {
      if (!context.getAuthContext().isActive()) {
        throw new LoginRequiredException();
      } else
        throw new ClientException("Unsupported Request", this + " is not supported");
    }
    return tasks;
  }

  private void logResults(List failures, boolean finished) {
    if (failures != null) for (Iterator ii = failures.iterator(); ii.hasNext();) {
      AuthException ae = (AuthException) ii.next();
      Log.debug(this + " " + (finished ? "successful" : "failed") + " with exception", ae);
    }
  }

  protected void onStart() {
  }

  protected void onFinish() {
  }

  protected void onError(AuthException exception) {
  }

  protected boolean shouldContinue() {
    return true;
  }

  protected boolean hasFailed() {
    return shouldContinue();
  }

  public boolean isFinished() {
    return finished;
  }

  protected void verifySuccess() {
    if (!started)
      throw new ClientException(this + " not executed");
    if (!finished)
      throw new ClientException(this + " failed");
  }

  /**
   * The map is created on the first put, so getAttribute returns null for missing keys and before
   * any put.
   */
  public void putAttribute(Object key, Object value) {
    Map map = attributes;
    if (map == null)
      attributes = map = new HashMap();
    map.put(key, value);
  }

  public Object getAttribute(Object key) {
    Map map = attributes;
    return map == null ? null : map.get(key);
  }

  public AuthRequest getStore() {
    return store;
  }

  public IssueContext getContext() {
    return context;
  }

  protected AuthContext getServices() {
    return getContext().getAuthContext();
  }

  public String getServerUrl() {
    AuthContext authContext = getServices();
    Credentials credentials = authContext.get(AttributeKeys.CREDENTIALS);
    return (credentials != null && !credentials.isIncomplete()) ? authContext.get(AttributeKeys.SITE) : null;
  }
}
