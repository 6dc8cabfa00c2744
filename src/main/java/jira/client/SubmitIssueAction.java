/*
 * Submits a new issue as an upload step while guarding against creating it twice. create refuses
 * items that already have a key, or whose parent is deleted or not uploaded, and records either
 * the change-log time bytes or the item's created date. When a created date exists, perform first
 * scans server changes since that date for one issue matching parent, upload values and summary,
 * and binds to it. Only if nothing is bound and no key is known does it submit through
 * IssueSubmitter.
 */
package jira.client;

import com.almworks.items.util.SyncAttributes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Upload step that submits a new issue.
 */
public class SubmitIssueAction implements UploadStep {
  private final UploadBuilder context;
  private final MasterAttribute parent;
  private final Date createdDate;
  private final String summary;

  private SubmitIssueAction(UploadBuilder context, MasterAttribute parent, Date createdDate,
    String summary)
  {
    this.context = context;
    this.parent = parent;
    this.createdDate = createdDate;
    this.summary = summary;
  }

  @Override
  public boolean perform(SyncHelper session, IssueContext2 issueContext) {
    // A created date means this issue may already have reached the server, so it is looked for
    // before any new submit.
    if (createdDate != null) {
      syncCreatedIssue(session.subRequest(0.1), issueContext);
      // Found and bound by syncCreatedIssue: report success without submitting again.
      if (issueContext.getIssueId() > 0 && issueContext.getIssueKey() != null) {
        return true;
      }
    }
    if (issueContext.getIssueKey() != null)
      // the issue already has a key: do not submit again
      return false;
    IssueSubmitter submitter = new IssueSubmitter(session, context, issueContext, parent, summary);
    submitter.submit();
    boolean uploaded = submitter.isUploaded();
    // The context is marked changed only after a successful submit.
    if (uploaded)
      issueContext.markChanged(true);
    return uploaded;
  }

  private void syncCreatedIssue(SyncHelper session, IssueContext2 context) {
    try {
      IssueChangeLog changeLog = context.getChangeLog();
      IssueData issue = findExistingIssue(
        context, changeLog.syncChanges(session.subRequest(0.9), createdDate), parent, summary);
      // Zero or several candidates leave the context unbound, so perform goes on to its key check
      // and submit.
      if (issue == null)
        return;
      changeLog.recordRevision(issue, context.getTime());
      recordCreatedIssue(((String) issue.getValue((TypedKey) IssueField.key)), issue, context);
      context.loadIssueWithFields(issue, session);
    } finally {
      session.finish();
    }
  }

  /**
   * Returns the only issue among the given ones which matches the uploaded parent,
   * the uploaded attributes and the summary.
   */
  static IssueData findExistingIssue(IssueContext2 issueContext, Collection datas, MasterAttribute parent, String summary) {
    // Each filter narrows the previous result: parent first, then single-value upload fields, then
    // summary. Only a single survivor is returned; e.g. two issues with the same summary under the
    // same parent give null and a debug log of their keys and summaries.
    datas = filterByParent(issueContext, datas, parent);
    datas = filterByCriteria(issueContext, datas, UploadBuilder.singleValueUpload);
    datas = filterBySummary(datas, summary);
    if (datas.isEmpty())
      return null;
    else if (datas.size() > 1) {
      ArrayList list = Collections15.arrayList();
      for (Iterator ii = datas.iterator(); ii.hasNext();) {
        IssueData i = (IssueData) ii.next();
        list.add(((String) i.getValue(IssueField.key))  + " " + ((String) i.getValue(IssueField.summary)));
      }
      DebugLog.log("Several candidates detected:", list);
      return null;
    } else
      return (IssueData) datas.iterator().next();
  }

  private static Collection filterBySummary(Collection datas, String summary) {
    ArrayList list = Collections15.arrayList();
    for (Iterator ii = datas.iterator(); ii.hasNext();) {
      IssueData data = (IssueData) ii.next();
      // Summaries are compared with TextEquality rather than plain equals.
      if (TextEquality.comparator.areEqual(data.getValue(IssueField.summary), summary))
        list.add(data);
    }
    return list;
  }

  private static List filterByParent(IssueContext2 issueContext, Collection datas, MasterAttribute myParent) {
    ArrayList list = Collections15.arrayList();
    for (Iterator ii = datas.iterator(); ii.hasNext();) {
      IssueData data = (IssueData) ii.next();

      // if the last known key equals the current string id, the issue must match it
      String key = issueContext.getChangeLog().getLastKey();
      String currentKey = UploadBuilder.stringIdUpload.getValue(issueContext);
      // When the change log's last key equals the current string id, the candidate must also match
      // the expected string id; otherwise that check is skipped.
      if (key == null || !key.equals(currentKey) || UploadBuilder.stringIdUpload.matchesExpected(issueContext, data, false))
        if (UploadBuilder.userPairUpload.matchesExpected(issueContext, data, false)) {
          // Without a parent the text pair must match; with one, the candidate must carry a parent
          // key or id, and each one it carries must equal the parent's.
          if (myParent == null) {
            if (!UploadBuilder.textPairUpload.matchesExpected(issueContext, data, false))
              continue;
          } else {
            String parentKey = (String) data.getValue(IssueField.parent);
            Integer parentId = (Integer) data.getValue(IssueField.parentId);
            // E.g. a candidate with a parent key and a null parent id passes when the key equals
            // the parent's KEY.
            if (parentKey == null && parentId == null)
              continue;
            if (parentKey != null && !parentKey.equals(myParent.getValue(IssueAttributes.KEY)))
              continue;
            if (parentId != null && !parentId.equals(myParent.getValue(IssueAttributes.ID)))
              continue;
          }
          list.add(data);
        }
    }
    return list;
  }

  private static List filterByCriteria(IssueContext2 issueContext, Collection datas, SingleValueUpload upload) {
    ArrayList list = Collections15.arrayList();
    for (Iterator ii = datas.iterator(); ii.hasNext();) {
      IssueData data = (IssueData) ii.next();
      if (upload.matchesExpected(issueContext, data, false))
        list.add(data);
    }
    return list;
  }

  @Override
  public boolean checkIssue(IssueData issue, IssueContext2 issueContext) {
    String key = issueContext.getIssueKey();
    // Submitting is allowed only while the context has no key; a key here is logged as already
    // created.
    DebugLog.check(key == null, "Already created", key);
    return key == null;
  }

  @Override
  public void applyResult(IssueContext2 issueContext, ItemRef item) {
  }

  static void recordCreatedIssue(String key, IssueData issue, IssueContext2 issueContext) {
    Integer id = issue == null ? null : (Integer) issue.getValue(IssueField.keyId);
    // A null issue or a missing keyId throws ClientException instead of binding a partial
    // identity.
    if (id == null)
      throw new ClientException("Cannot obtain issue id for issue " + key);
    issueContext.bindIssue(id.intValue(), key);

    UploadStepTracker clock = issueContext.getClock();
    clock.addAttribute(ItemAttributes.FROM_ROOT);
    clock.addAttribute(ItemAttributes.UPLOADED);
    clock.addAttribute(ItemAttributes.COMPLETED);
    clock.addAttribute(SyncAttributes.INVISIBLE);
    clock.addAttribute(ItemAttributes.PARENT);

    // Records the string id upload state in this context right after binding the new id and key.
    UploadBuilder.stringIdUpload.recordState(issueContext);
  }

  public static UploadStep create(Action method, Item item, IssueContext2 context, UploadTransaction sink) {
    String myKey = (String) item.getValue(ItemAttributes.KEY);
    if (myKey != null)
      return SimpleAction.fromLabel("Cannot submit this issue. Issue " + myKey + " is already submitted.");

    Date createdDate = SubmitDates.of(item);
    // Without a created date the item's id is recorded with the change-log time bytes; with one,
    // the date is stored in the context under CREATED_CHECK_KEY.
    if (createdDate == null) {
      sink.record(item.getId(), context.getChangeLog().getTimeBytes());
    } else {
      context.putValue(IssueContext2.CREATED_CHECK_KEY, createdDate);
    }

    // a new issue has no server version: all its values are the change
    UploadBuilder actionBuilder = UploadBuilder.createFromMap(method, item.getAttributes(), new ItemVersion(item.getReader(), 0));
    String summary = item.getValue(ItemAttributes.SUMMARY, "");

    // A parent id of zero or less means a top-level issue, submitted with a null parent.
    long parentItemId = SubtaskLinks.parentIdOf(item);
    if (parentItemId <= 0)
      return new SubmitIssueAction(actionBuilder, null, createdDate, summary);

    Item parentItem = item.getItem(parentItemId);
    if (!parentItem.isAlive())
      return SimpleAction.fromTitle("Cannot create sub-task of deleted parent");

    // If masterOf throws UploadNotFoundException, the step becomes a message asking the user to
    // submit the parent first.
    try {
      return new SubmitIssueAction(actionBuilder, ItemAttributes.masterOf(parentItem), createdDate, summary);
    } catch (UploadNotFoundException e) {
      return SimpleAction.fromPair("Parent task is not uploaded yet",
        "Parent task is not uploaded yet. Please submit parent task first");
    }
  }
}
