/*
 * Uploads an issue's pending actions through an ordered chain of upload methods, reloading the
 * issue before each method and dropping actions that the fresh server data already confirms.
 * Actions are grouped per method in a linked map. Methods given to the constructor come first, and
 * unknown ones are appended as they are met. pending flattens those groups and is read again at
 * each step. After the chain, flagged-null actions are checked against a final load. Any actions
 * still pending are recorded as an item change unless the issue was removed.
 */
package jira.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.almworks.util.Collections15;

class ChangeUploader {
  /**
   * Maps each UploadMethod to the list of actions it must send; the insertion order is the order
   * in which methods run.
   */
  private final LinkedHashMap uploaders = Collections15.linkedHashMap();
  private final IssueContext2 context;
  private final static FieldKeyRef IDENTITY = FieldKeyRef.identity();
  private final Iterable pending = IterableUtils.flatten(uploaders.values(), IDENTITY);

  public ChangeUploader(IssueContext2 context, List targets) {
    this.context = context;
    for (Iterator it = targets.iterator(); it.hasNext();) {
      UploadMethod target = (UploadMethod) it.next();
      uploaders.put(target, new ArrayList());
    }
  }

  public void upload(SyncHelper sh) {
    collectUploads();
    int count = uploaders.keySet().size();
    // The chain gets 90% of the progress; confirmAll then uses sh and finishes it.
    uploadChain(uploaders.entrySet().iterator(), null, null, sh.subtask(0.90), count);
    confirmAll(sh);
    finishRemaining();
  }

  /**
   * Runs one method per call and recurses on the same iterator. ignoreFieldIds gathers the fields
   * changed by successful uploads, so the next reload skips them. The progress fractions asked for
   * four methods are 1/4, 1/3, 1/2, and then sh itself.
   */
  private void uploadChain(Iterator ii, Set ignoreFieldIds, UploadContext lastUpload, SyncHelper sh, int remainingUploads) {
    SyncHelper step = remainingUploads > 1 ? sh.subtask(1.0 / remainingUploads) : sh;

    Iterable fields = IterableUtils.convert(pending, IssueFilters.excluding(ignoreFieldIds));
    IssueData issue = context.loadIssueForFields(step.subtask(0.10), lastUpload == null ? null : lastUpload.getIssue(), false, fields);
    if (issue == null) {
      DebugLog.info("Cannot finish upload: cannot get issue. Next method is", ii.hasNext() ? (Map.Entry) ii.next() : null);
      return;
    }
    MutableIssueEnvironment env = context;
    Set loaded = issue.getOrigin().getFields();

    // Removes every action whose fields were all loaded and which validates against the fresh
    // issue, so it is not sent again.
    for (Iterator it = pending.iterator(); it.hasNext();) {
      UploadAction action = (UploadAction) it.next();
      if (loaded.containsAll(action.getFieldIds()) && action.validate(issue, env, context.getClock())) {
        it.remove();
      }
    }

    if (!ii.hasNext() || IterableUtils.isEmpty(pending)) return;
    Map.Entry entry;
    List items;
    UploadMethod method;
    // Skips methods with no actions; the loop stops at the first non-empty list or at the end, and
    // the check below catches an empty last one.
    do {
      entry = (Map.Entry) ii.next();
      items = (List) entry.getValue();
    } while (ii.hasNext() && items.isEmpty());
    if (items.isEmpty()) return;
    method = (UploadMethod) entry.getKey();
    UploadContext upload = context.createUpload(items);
    ProgressListener progress = step.progress();
    boolean success = method.performUpload(step, upload);
    progress.finish();

    if (success) {
      // The set is created lazily because the first call passes null.
      if (ignoreFieldIds == null) ignoreFieldIds = Collections15.hashSet();
      ignoreFieldIds.addAll(upload.getChanged());
      context.markChanged(false);
    }
    uploadChain(ii, ignoreFieldIds, upload, sh, remainingUploads - 1);
  }

  private void collectUploads() {
    // An action is added to the list of every method it targets, so one action can sit in several
    // lists.
    for (Iterator it = context.getFlaggedNonNull().iterator(); it.hasNext();) {
      UploadAction action = (UploadAction) it.next();
      for (Iterator ii = action.getTargets().iterator(); ii.hasNext();) {
        UploadMethod method = (UploadMethod) ii.next();
        List row = (List) uploaders.get(method);
        if (row == null) {
          DebugLog.debug("Adding not known method to the end of upload", method);
          uploaders.put(method, row = Collections15.arrayList());
        }
        row.add(action);
      }
    }
  }

  private void confirmAll(SyncHelper sh) {
    try {
      Iterable fields = context.getFlaggedNull();
      IssueData issue = context.loadIssueForFields(sh, null, true, fields);
      if (issue != null) {
        for (Iterator it = fields.iterator(); it.hasNext();) {
          UploadAction action = (UploadAction) it.next();
          action.validate(issue, context, context.getClock());
        }
      } else {
        DebugLog.warn("No issue to confirm all upload values");
      }
    } finally {
      sh.finish();
    }
  }

  private void finishRemaining() {
    // Nothing is recorded for a removed issue or when no action is left pending.
    if (context.isRemoved() || IterableUtils.isEmpty(pending)) return;
    Iterable ids = IterableUtils.convert(pending, UploadAction.CONVERTER);
    context.addChange(new ItemChange(ids));
  }
}
