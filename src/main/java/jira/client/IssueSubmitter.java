/*
 * Creates a new issue or a subtask on the server and records the issue that was created. submit
 * gives half of the session's progress to the create step, which tries up to three times. The
 * create calls report back through the IssueLoadListener callbacks: onEvent fills the request
 * fields from the UploadBuilder, onChange records the created key and item, and onUpdate records
 * an error. When an error says the create may still have gone through, the server is searched for
 * an issue matching the summary instead of creating another one. Once a key is known, the full
 * issue is loaded and recorded through SubmitIssueAction.
 */
package jira.client;

import com.almworks.integers.IntArray;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;

class IssueSubmitter implements IssueLoadListener {
  private final SyncHelper session;
  private final UploadBuilder builder;
  private final IssueContext2 context;

  private final ItemType parent;
  private final String summary;

  /**
   * Set by onChange, or by finding the issue after a failure that may have succeeded; non-null
   * means the issue exists on the server.
   */
  private String uploadedKey;
  private IssueData uploadedItem;
  /**
   * Error of the latest create call: the retry loops clear it before each call and read it right
   * after, and null there counts as success.
   */
  private AuthException lastError;

  public IssueSubmitter(SyncHelper session, UploadBuilder builder, IssueContext2 context, ItemType parent, String summary) {
    this.session = session;
    this.builder = builder;
    this.context = context;
    this.parent = parent;
    this.summary = summary;
  }

  public void submit() {
    try {
      SyncHelper helper = session.part(0.5);
      helper.setActivity("Submitting Issue");

      if (parent != null){
        String parentKey = (String) parent.getValue(IssueAttributes.KEY);
        Integer parentId = (Integer) parent.getValue(IssueAttributes.ID);
        if (parentKey != null && parentId != null) {
          submitSubtask(parentKey, parentId, helper);
        } else {
          // Thrown inside the try, so session.done() still runs.
          throw new ClientException("Parent issue not uploaded yet");
        }
      } else {
        submitNewIssue(helper);
      }

      if (uploadedKey != null) {
        IssueData item;
        try {
          // If loading the created issue fails with an auth error, that error is recorded and the
          // issue is not recorded as created.
          item = context.loadIssueWithFields(uploadedItem, session);
        } catch (AuthException e) {
          context.addError(e);
          return;
        }
        SubmitIssueAction.recordCreatedIssue(uploadedKey, item, context);
      }

    } finally {
      session.done();
    }
  }

  private void submitNewIssue(SyncHelper helper) {
    IntArray seenIds = new IntArray();
    boolean changeLogEnabled = helper.isChangeLogEnabled();
    // Each attempt passes the previous attempt's error to the create call.
    for (int i = 0; i < 3; i++) {
      AuthException prev = lastError;
      lastError = null;
      if (changeLogEnabled) {
        helper.part(0.9).createIssue(prev, this);
      } else {
        helper.part(0.9).createIssueWithoutChangeLog(prev, this);
      }
      if (lastError == null) { // success
        return;
      }
      // A failure that cannot have created the issue first turns off the change log for a retry; a
      // second such failure is final.
      if (!lastError.mayHaveSucceeded()) {
        if (changeLogEnabled) {
          changeLogEnabled = false;
        } else {
          context.addError(lastError);
          return;
        }
      } else {
        // uploaded but maybe with error
        Collection<IssueData> changes = context.getChangeLog().syncChanges(helper.part(0.5), null);
        // With no change-log entries there is nothing to search, so the loop simply tries the
        // create again.
        if (changes == null || changes.isEmpty()) {
          continue;
        }
        Collection<IssueData> filtered = Collections15.arrayList(changes);
        for (Iterator<IssueData> it = filtered.iterator(); it.hasNext();) {
          IssueData ch = it.next();
          Integer number = (Integer) ch.getValue(IssueField.keyId);
          // Example: round one syncs ids 11 and 12, neither matches the summary, and both go into
          // seenIds; in round two they are filtered out here and only newer entries are checked.
          if (number == null || seenIds.contains(number)) {
            it.remove();
          }
        }
        IssueData data = SubmitIssueAction.findExistingIssue(context, filtered, null, summary);
        if (data != null) {
          uploadedKey = (String) data.get(IssueField.key);
          uploadedItem = data;
          return;
        }
        for (IssueData ch : filtered) {
          seenIds.add((Integer) ch.getValue(IssueField.keyId));
        }
      }
    }
    // Reached after three attempts with neither a success nor a found issue.
    context.addError(lastError);
  }

  private void submitSubtask(String parentKey, int parentId, SyncHelper helper) {
    IntArray seenIds = new IntArray();
    for (int i = 0; i < 3; i++) {
      AuthException prev = lastError;
      lastError = null;
      helper.part(0.9).createSubtask(parentKey, parentId, prev, this);
      if (lastError == null) { // success
        return;
      }
      // Subtasks have no change-log fallback, so an error that cannot have succeeded ends the
      // attempt at once.
      if (!lastError.mayHaveSucceeded()) {
        context.addError(lastError);
        return;
      }
      // uploaded but maybe with error
      IssueData parentIssue = fetchIssue(helper.part(0.1), parentKey);
      if (parentIssue == null) {
        context.addError(lastError);
        return;
      }
      List<Subtask> subtasks = (List<Subtask>) parentIssue.getValue(IssueField.subtasks);
      if (subtasks != null && !subtasks.isEmpty()) {
        for (Subtask st : subtasks) {
          if (seenIds.contains(st.getNumber())) {
            continue;
          }
          IssueData issue = fetchIssue(helper.part(0.1), st.getKey());
          if (issue != null) {
            Date lastCreated = context.getChangeLog().getLastCreated();
            // A subtask created before the change log's last-created time is not a candidate; when
            // there is no such time, every subtask is checked.
            if (lastCreated == null || !lastCreated.after((Date) issue.getValue(IssueField.created))) {
              IssueData data = SubmitIssueAction.findExistingIssue(context, Collections.singleton(issue), (MasterAttribute) parent, summary);
              if (data != null) {
                uploadedKey = (String) data.getValue(IssueField.key);
                uploadedItem = data;
                return;
              }
            }
          }
          // The number is added whether or not the issue could be loaded, so a later round skips
          // it.
          seenIds.add(st.getNumber());
        }
      }
    }
  }

  private IssueData fetchIssue(SyncHelper helper, String uploadedKey) {
    try {
      return helper.loadIssue(uploadedKey);
    } catch (AuthException e) {
      // Load errors are swallowed here, and callers treat null as not found.
      return null;
    }
  }

  @Override
  public void onEvent(IssueFields fields) {
    SimpleIssueEnvironment env = builder.newContext(context.getChangeLog(), null);
    builder.applyEdits(fields, env, false);
    // The project pair held in textPairUpload is applied only to a top-level issue, while the
    // issue type pair is applied in both cases.
    if (parent == null) {
      UploadBuilder.textPairUpload.applyChange(env, fields);
    }
    UploadBuilder.userPairUpload.applyChange(env, fields);
  }

  @Override
  public void onChange(String createdKey, IssueData newItem) {
    this.uploadedKey = createdKey;
    this.uploadedItem = newItem;
  }

  @Override
  public void onUpdate(AuthException error) {
    DebugLog.debug(new Object[] {error});
    lastError = error;
  }

  public boolean isUploaded() {
    return uploadedKey != null;
  }
}
