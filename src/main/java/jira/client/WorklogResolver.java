package jira.client;

import java.util.List;
import java.util.Set;

import com.almworks.integers.LongArray;
import com.almworks.items.dp.DPEquals;
import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * One work log upload step of an issue: it sends one local work log change to the server, then
 * checks it against the work logs reloaded from the server and marks the work log uploaded.
 */
abstract class WorklogResolver {
  /**
   * The server work log ids already taken by a step of the issue.
   */
  static final UsedIds USED_IDS = new UsedIds();

  /** The local work log item. */
  protected final long worklogId;
  /** Whether the server adjusts the remaining estimate itself when no new one is sent. */
  protected final boolean splitEstimate;
  /**
   * Only markResolved sets this, and applyTo writes nothing until it is true.
   */
  private boolean resolved;

  protected WorklogResolver(long worklogId, boolean splitEstimate) {
    this.worklogId = worklogId;
    this.splitEstimate = splitEstimate;
  }

  /**
   * Sends the change to the server.
   *
   * @param remaining the new remaining estimate in milliseconds, or null to leave it to the server
   * @param last the error of the previous attempt, or null
   */
  protected abstract void performStep(IssueContext2 context, SyncHelper request, Long remaining, AuthException last);

  /**
   * @return whether the server work logs show the change done
   */
  protected abstract boolean canApply(IssueContext2 context, List worklogs);

  /**
   * @return the server id of the work log, or null while it is not known
   */
  protected abstract Integer getPosition();

  /**
   * Runs the step, up to three times while its error is retryable; a final error goes to the
   * context.
   *
   * @param remains the new remaining estimate in seconds, or null
   */
  void run(IssueContext2 context, SyncHelper request, Integer remains) {
    // Seconds become milliseconds in long arithmetic, so large values do not overflow int: 90
    // seconds becomes 90000.
    Long remaining = remains == null ? null : remains * 1000L;
    AuthException last = null;
    try {
      // There are at most three attempts, and each one receives the error of the attempt before
      // it.
      for (int i = 0; i < 3; i++) {
        try {
          // A success ends the step at once; the finally block still closes the request.
          performStep(context, request.subTask(0.9), remaining, last);
          return;
        } catch (AuthException e) {
          DebugLog.debug(e);
          last = e;
          if (!e.isRetryable())
            break;
        }
      }
      // This is reached after a non-retryable error or after three retryable ones; only the last
      // error is reported.
      context.addError(last);
    } finally {
      // This runs on success and on failure alike, so the request is always closed.
      request.done();
    }
  }

  /**
   * Checks the step against the work logs reloaded from the server.
   */
  boolean apply(IssueContext2 context, List worklogs, UploadStepTracker clock) {
    if (!canApply(context, worklogs))
      return false;
    markResolved(clock);
    return true;
  }

  /**
   * Records the attributes the step sent as uploaded; TIME_SPENT is the DURATION attribute.
   */
  protected void markResolved(UploadStepTracker clock) {
    resolved = true;
    clock.addAttributeAt(worklogId, WorklogFields.ID);
    clock.addAttributeAt(worklogId, WorklogFields.STARTED);
    clock.addAttributeAt(worklogId, WorklogFields.TIME_SPENT);
    clock.addAttributeAt(worklogId, WorklogFields.COMMENT);
    clock.addAttributeAt(worklogId, WorklogFields.VISIBILITY);
  }

  /**
   * Binds the local work log to its server id once the step is resolved.
   */
  void applyTo(ItemRef issue) {
    Integer id = getPosition();
    // Nothing is bound until the server work logs confirm the step and its server id is known.
    if (!resolved || id == null)
      return;
    Item local = issue.getTransaction().item(worklogId);
    // An id already stored locally is kept and never overwritten.
    if (local.getValue(WorklogFields.ID) == null)
      local.setValue(WorklogFields.ID, id);
  }

  /**
   * The server work log with the id, or null.
   */
  protected ItemRef findWorklog(List worklogs, int position) {
    for (Object o : worklogs) {
      ItemRef worklog = (ItemRef) o;
      // A server work log without an id never matches.
      Integer id = worklog.getValue(WorklogFields.ID);
      if (id != null && id == position)
        return worklog;
    }
    return null;
  }

  /**
   * Plans the upload of the issue's changed work logs: a new one is created (or matched to an equal
   * server work log), a changed one is updated, a removed one is deleted.
   *
   * @return whether a step was planned
   */
  static boolean checkAccess(ItemSnapshot issue, IssueContext2 context, UploadTransaction transaction) {
    // The issue's work logs come in item order, so steps are planned in a stable order.
    LongArray worklogs = issue.getReader().query(DPEquals.create(WorklogFields.ISSUE, issue.getItemId())).copyItemsSorted();
    boolean planned = false;
    for (int i = 0; i < worklogs.size(); i++) {
      long item = worklogs.get(i);
      // A work log with no change in this upload is left alone.
      if (transaction.findChange(item) == null)
        continue;
      ItemSnapshot worklog = issue.forItem(item);
      Integer id = worklog.getValue(WorklogFields.ID);
      WorklogResolver step;
      if (worklog.isRemoved()) {
        // a work log never uploaded has nothing to delete on the server
        if (id == null)
          continue;
        step = new AddWorklogStep(item, true, id);
      } else {
        WorklogMatcher matcher = WorklogMatcher.fromRecord(worklog);
        // Without a matcher the record cannot be compared with server work logs, so it is skipped
        // rather than sent.
        if (matcher == null) {
          DebugLog.warning("Incomplete work log", item);
          continue;
        }
        // With no server id yet, the step creates the work log or matches it to an equal one.
        if (id == null)
          step = new WorklogIdResolver(item, true, matcher, true);
        else
          step = new EditWorklogStep(item, true, id, matcher);
      }
      WorklogQuery.getOrCreate(context).addStep(step);
      planned = true;
    }
    return planned;
  }

  /**
   * The server work log ids that steps of one issue have claimed, kept in the issue's environment.
   */
  static class UsedIds {
    private static final TypedKey usedIdsKey = TypedKey.create("worklogs/usedIds");

    /**
     * Returns false while no id has been marked in this environment.
     */
    public boolean isUsed(IssueEnvironment env, int id) {
      Set ids = (Set) env.getValue(usedIdsKey);
      return ids != null && ids.contains(id);
    }

    public void markUsed(MutableIssueEnvironment env, int id) {
      Set ids = (Set) env.getValue(usedIdsKey);
      // The set is created on first use and kept in the environment for the issue's later steps.
      if (ids == null) {
        ids = Collections15.hashSet();
        env.putValue(usedIdsKey, ids);
      }
      ids.add(id);
    }
  }
}
