/*
 * Sends field changes for one existing issue in a single updateIssue SOAP call and stores the
 * returned issue through the callback's conversion path. The callback writes its changes into a
 * SoapFieldUpdates, which appends one entry per field to a local list. That list becomes the array
 * argument of the call. Retries are disabled.
 */
package jira.client;

import java.util.List;

import org.almworks.util.Collections15;

public class SoapUpdateIssue extends SoapCallTemplate {
  private final String issueKey;
  private final IssueLoadListener callback;

  public SoapUpdateIssue(AuthContext context, AuthRequest delegate, String issueKey, AuthException error, IssueLoadListener callback) {
    super(context, delegate, error);
    this.issueKey = issueKey;
    this.callback = callback;
  }

  @Override
  public boolean allowsRetry() {
    return false;
  }

  @Override
  protected void prepareRequest() {
  }

  @Override
  protected void executeRequest() {
    List fieldValues = Collections15.arrayList();
    callback.onEvent(new SoapFieldUpdates(getDateFormat(), fieldValues));
    FieldKeys[] values = (FieldKeys[]) fieldValues.toArray(new FieldKeys[fieldValues.size()]);
    prepareCall();
    IssueFieldKeys result = (IssueFieldKeys) callSoapRequired("updateIssue", IssueFieldKeys.class, new Object[] {issueKey, values});
    storeConvertedIssue(issueKey, result, callback, IssueOrigin.SOAP_UPDATE_ISSUE);
  }

  @Override
  public String toString() {
    return "update issue (" + issueKey + ")";
  }
}
