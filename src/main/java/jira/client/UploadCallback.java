/*
 * Listens to issue load events during an upload. onEvent checks each upload action's fields and
 * marks those that validate as changed. Flagged actions outside the upload are checked too, but
 * that result is not used. onUpdate stores the error that RetryingUploadMethod reads after a step,
 * and onChange records the resulting key and issue on the upload.
 */
package jira.client;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.almworks.util.Util;

public class UploadCallback implements IssueLoadListener {
  private final UploadContext upload;
  private AuthException error = null;
  /**
   * Key reported by the last onChange; it stays null until one arrives.
   */
  private String uploadKey;


  public UploadCallback(UploadContext upload) {
    this.upload = upload;
  }

  public AuthException getError() {
    return error;
  }

  public void setError(AuthException error) {
    this.error = error;
  }

  public String getUploadKey() {
    return uploadKey;
  }

  @Override
  public void onEvent(IssueFields fields) {
    List items = upload.getItems();
    final IssueContext2 context = upload.getContext();
    for (Iterator iterator = items.iterator(); iterator.hasNext();) {
      UploadAction action = (UploadAction) iterator.next();
      FieldedUploadAction fAction = Util.castNullable(FieldedUploadAction.class, action);
      // Items that are not fielded actions are logged and skipped.
      if (fAction != null) {
        if (fAction.validateFields(context, fields, false))
          upload.markChanged(action);
      } else
        DebugLog.error("Illegal upload value", action);
    }

    Set flagged = context.getFlaggedValues();
    for (Iterator iterator = flagged.iterator(); iterator.hasNext();) {
      UploadAction action = (UploadAction) iterator.next();
      // Upload items were already checked in the first loop.
      if (items.contains(action))
        continue;
      FieldedUploadAction fAction = Util.castNullable(FieldedUploadAction.class, action);
      if (fAction == null)
        continue;
      // The return value is not used here, so only upload items ever get changed marks.
      fAction.validateFields(context, fields, false);
    }
  }

  @Override
  public void onUpdate(AuthException error) {
    DebugLog.debug(error);
    // Replaces any earlier error, including with null.
    this.error = error;
  }

  @Override
  public void onChange(String uploadKey, IssueData resultIssue) {
    this.uploadKey = uploadKey;
    upload.setIssue(resultIssue);
  }
}
