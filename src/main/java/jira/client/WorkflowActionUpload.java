/*
 * Applies one workflow action to an issue through the progressWorkflowAction call. executeRequest
 * authenticates, lets the callback fill a list of field updates, sends them with the issue key and
 * action id, then stores the issue returned by the server through the same callback.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.RuntimeInterruptedException;
import org.almworks.util.Util;

public class WorkflowActionUpload extends SoapCallTemplate {
  private final String issueKey;
  private final int actionId;
  private final IssueLoadListener callback;

  public WorkflowActionUpload(AuthContext authContext, AuthRequest context, String issueKey, int actionId, AuthException authException, IssueLoadListener callback)
  {
    super(authContext, context, authException);
    this.issueKey = issueKey;
    this.actionId = actionId;
    this.callback = callback;
  }

  @Override
  public boolean isReadOnly() {
    return false;
  }

  @Override
  protected void prepareRequest() { }

  @Override
  protected void executeRequest() {
    try {
      ensureAuthenticated();
      List keys = Collections15.arrayList();
      // The callback adds field keys to the list through SoapFieldUpdates, so it has to run before
      // the list is turned into an array.
      callback.onEvent(new SoapFieldUpdates(getFieldValues(), keys));
      FieldKeys[] keyArray = (FieldKeys[]) keys.toArray(new FieldKeys[keys.size()]);

      throttleCalls();
      IssueFieldKeys result = (IssueFieldKeys) callSoapRequired("progressWorkflowAction", IssueFieldKeys.class,
        new Object[]{ issueKey, String.valueOf(actionId), keyArray });
      // Takes the issue key from the server's reply and falls back to the requested key when the
      // reply or its key is null.
      storeConvertedIssue(Util.NN(result == null ? null : result.get(IssueFieldKeys.ISSUE_KEY_KEY), issueKey),
        result, callback, IssueOrigin.SOAP_APPLY_WORKFLOW_ACTION);
    } catch (InterruptedException e) {
      throw new RuntimeInterruptedException(e);
    }
  }

  @Override
  public String toString() {
    return "workflow action " + actionId + " for " + issueKey;
  }
}
