/*
 * Per-issue work log upload action, stored in the context under worklogsKey; its presence tells
 * EstimateTracking to leave the remaining estimate to it. Steps added with addStep run in execute,
 * each on its share of the request. Then the server work logs are fetched and every step checks
 * its result against them. applyTo replaces the local work log list with the fetched logs and lets
 * each step write its own result.
 */
package jira.client;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

class WorklogQuery implements UploadAction {
  private static final TypedKey issueWorklogsKey = TypedKey.create("issueWorklogs");
  private static final TypedKey worklogsKey = TypedKey.create("worklogs");
  private static final List defaultSteps = Arrays.asList(WorklogSync.UPLOAD_METHOD);

  private final List steps = Collections15.arrayList();
  private boolean fresh = true;
  private boolean stepsExecuted = false;
  private List loadedWorklogs = null;

  /**
   * Creating the query also enables it as an action, so one query per context is reused by all
   * steps.
   */
  static WorklogQuery getOrCreate(IssueContext2 context) {
    WorklogQuery query = (WorklogQuery) context.getValue(worklogsKey);
    if (query == null) {
      query = new WorklogQuery();
      context.putValue(worklogsKey, query);
      context.setActionEnabled(query, true);
    }
    return query;
  }

  static boolean hasWorklogs(IssueEnvironment value) {
    return value.getValue(worklogsKey) != null;
  }

  private WorklogQuery() {
  }

  public void addStep(WorklogResolver step) {
    steps.add(step);
  }

  /**
   * Once marked, a successful run no longer requests the estimate fields.
   */
  public void markUpdated() {
    fresh = false;
  }

  @Override
  public String getName() {
    return "Work logs";
  }

  @Override
  public boolean isAvailable(IssueData baseIssue, MutableIssueEnvironment value) {
    return true;
  }

  @Override
  public List getTargets() {
    return defaultSteps;
  }

  /**
   * A fifth of the request is set aside for the fetch before the rest is split by step count. Only
   * the last step receives the new remaining estimate: with three steps, steps 0 and 1 get null
   * and step 2 gets the value. With no steps, nothing is sent and false is returned.
   */
  public boolean execute(SyncHelper request, IssueContext2 context) {
    SyncHelper remoteRequest = request.subRequest(0.2);
    Integer stepCount = steps.size();
    SyncHelper[] requests = request.split(stepCount);
    stepsExecuted = true;
    boolean executed = false;
    for (int i = 0; i < stepCount; i++) {
      WorklogResolver uploader = (WorklogResolver) steps.get(i);
      Integer newRemains = (i == stepCount - 1) ? EstimateTracking.instance.getRemainUpload(context) : null;
      uploader.run(context, requests[i], newRemains);
      executed = true;
    }

    if (!executed)
      return false;

    runSteps(context, remoteRequest);
    context.markDirty();

    return true;
  }

  /**
   * If the fetch fails, loadedWorklogs stays null and applyTo keeps the local list. Every step is
   * checked even after one fails. The work log attribute, and the estimate fields while still
   * fresh, are requested only when all steps succeed.
   */
  private void runSteps(IssueContext2 context, SyncHelper remoteRequest) {
    IssueWriter dbRequest = fetchWorklogs(remoteRequest, context);
    if (dbRequest == null) {
      return;
    }
    boolean allsuccess = true;
    List worklogs = dbRequest.listItems(WorklogAttributes.WORKLOG);
    loadedWorklogs = worklogs;
    UploadStepTracker clock = context.getClock();
    for (Object step : steps) {
      WorklogResolver uploader = (WorklogResolver) step;
      boolean success = uploader.apply(context, worklogs, clock);
      if (!success) {
        allsuccess = false;
      }
    }
    if (allsuccess) {
      clock.addAttribute(ItemAttributes.WORKLOGS);
      if (fresh)
        EstimateTracking.requestFields(clock);
    }
  }

  /**
   * The list is cached in the context. A failed fetch caches an empty list, so later calls for the
   * same context do not fetch again.
   */
  public static List loadWorklogs(SyncHelper request, IssueContext2 context) {
    List result = (List) context.getValue(issueWorklogsKey);
    if (result == null) {
      IssueWriter dbRequest = fetchWorklogs(request, context);
      if (dbRequest != null) {
        List worklogs = dbRequest.listItems(WorklogAttributes.WORKLOG);
        result = Collections.unmodifiableList(worklogs);
      } else
        result = Collections.emptyList();
      context.putValue(issueWorklogsKey, result);
    }
    return result;
  }

  /**
   * Returns null when the issue item cannot be found or created, or when a non-retryable
   * AuthException occurs, which is added to the context; a retryable one lets the next pass run.
   * The request is marked done in every case.
   */
  private static IssueWriter fetchWorklogs(SyncHelper request, IssueContext2 context) {
    IssueWriter dbRequest = context.getChangeLog().getConnection().getItemDatabase().createWriter();
    IssueItem updator = dbRequest.findOrCreate(IssueAttributes.ISSUE, IssueAttributes.KEY, context.getIssueKey());
    if (updator == null)
      return null;
    updator.setValue(IssueAttributes.ID, context.getIssueId());
    try {
      for (int i = 0; i < 3; i++) {
        try {
          WorklogSync.syncWorklogs(request.subRequest(0.9), updator);
        } catch (AuthException e) {
          if (!e.isRetryable()) {
            context.addError(e);
            return null;
          }
        }
      }
      return dbRequest;
    } finally {
      request.done();
    }
  }

  @Override
  public boolean validate(IssueData loadedIssue, MutableIssueEnvironment storedValues, UploadClock tracker) {
    return steps.isEmpty() || stepsExecuted;
  }

  @Override
  public Collection getFieldIds() {
    return Collections.emptyList();
  }

  /**
   * Each fetched log is matched to a linked item by work log ID and copied in. Items that cannot
   * be created are logged and left out of the cleared list.
   */
  @Override
  public void applyTo(IssueContext2 context, ItemRef issue) {
    if (loadedWorklogs != null) {
      Transaction worklogs = issue.getTransaction();
      ItemList itemList = worklogs.getLinkedList(WorklogAttributes.WORKLOG, WorklogAttributes.ISSUE, issue);
      itemList.clear();
      for (Object loadedWorklog : loadedWorklogs) {
        IssueItem loaded = (IssueItem) loadedWorklog;
        Item item = worklogs.findOrCreateLinked(
          WorklogAttributes.WORKLOG, WorklogAttributes.ISSUE, issue,
          WorklogAttributes.ID, loaded.getValue(WorklogAttributes.ID));
        if (item == null) {
          DebugLog.error("Failed to store", loaded);
          continue;
        }
        item.copyFrom(loaded);
        itemList.add(item);
      }
    }
    for (Object step1 : steps) {
      WorklogResolver worklog = (WorklogResolver) step1;
      worklog.applyTo(issue);
    }
  }
}
