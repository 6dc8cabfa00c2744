/*
 * Creates one issue through SOAP from field values that the callback supplies, then stores the
 * server's reply as a converted issue. The callback fills a builder that accepts only the
 * supported fields. A security key, if present, is taken out of the field map and selects the
 * security-level variant of the call. The reply must carry a non-empty key and a plausible update
 * time, or creation is reported as failed. Retries are disabled.
 */
package jira.client;

import java.util.Date;
import java.util.Set;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.Util;

public class SoapCreateIssue extends SoapCallTemplate {
  private final IssueLoadListener callback;

  /**
   * Only these fields, plus labels, are accepted by the builder that collects the new issue's
   * values.
   */
  private static final Set supportedFields = Collections15.hashSet(new IssueField[] {
    IssueField.projectKey,
    IssueField.summary,
    IssueField.typeId,
    IssueField.priorityId,
    IssueField.assigneeUser,
    IssueField.parentId,
    IssueField.description,
    IssueField.environment,
    IssueField.reporterUser,
    IssueField.componentIds,
    IssueField.versionIds,
    IssueField.fixedVersionIds,
    IssueField.due,
    IssueField.customFieldValues,
    IssueField.originalEstimateSeconds,
    IssueField.estimateSeconds});

  public SoapCreateIssue(AuthContext context, AuthRequest delegate, AuthException error, IssueLoadListener callback)
  {
    super(context, delegate, error);
    this.callback = callback;
  }

  @Override
  public boolean allowsRetry() {
    return false;
  }

  @Override
  protected void executeRequest() {
    IssueDataBuilder builder = new IssueDataBuilder(supportedFields, "labels");
    callback.onEvent(builder);
    IssueFieldKeys issue = builder.build();
    IssueFieldKeys result;
    // Removing the key keeps it out of the map sent to the server; it travels only as the separate
    // level argument.
    String securityKey = (String) issue.remove(IssueFieldKeys.SECURITY_KEY);
    if (securityKey == null) {
      logRequest(issue, "calling createIssue(" + issue + ")");
      result = (IssueFieldKeys) callSoapOptional("createIssue", IssueFieldKeys.class, issue);
    } else {
      // A non-numeric key converts to -1 and is rejected, so "abc" fails while "10001" becomes
      // level 10001.
      long level = Util.toLong(securityKey, -1);
      if (level < 0)
        throw new ClientException("Cannot Create Issue", "Cannot Create Issue\n\nInvalid security level " + securityKey);
      logRequest(issue, "calling createIssueWithSecurityLevel(" + issue + ")");
      result = (IssueFieldKeys) callSoapOptional("createIssueWithSecurityLevel", IssueFieldKeys.class, issue, Long.valueOf(level));
    }
    String key = getIssueKey(result);
    storeConvertedIssue(key, result, callback, IssueOrigin.SOAP_CREATE_ISSUE);
  }

  private static String getIssueKey(IssueFieldKeys result) {
    String key = result.get(IssueFieldKeys.ISSUE_KEY_KEY);
    if (key == null || key.length() == 0)
      throw createFailure("key");
    // 24 * 60 * 60 * 1000 is 86,400,000 ms, so a null date, or one such as 0, is treated as not
    // returned.
    Date updated = (Date) result.get(IssueFieldKeys.UPDATED_KEY);
    // the update time must be at least one day after the epoch
    if (updated == null || updated.getTime() < 24 * 60 * 60 * 1000)
      throw createFailure("updated");
    return key;
  }

  private static AuthException createFailure(String field) {
    return new MoveFailedException("create issue failed: no " + field + " returned", "Create Issue Failed", "Create Issue Failed\n\nServer did not return " + field, null);
  }

  @Override
  protected void prepareRequest() {
  }

  private static void logRequest(IssueFieldKeys issue, String message) {
    String name = (String) issue.get(IssueField.summary);
    // Summaries longer than 20 characters are cut to 17 plus "...", which is exactly 20; a null
    // summary logs as "null".
    int maxLen = 20;
    if (name != null && name.length() > maxLen) {
      name = name.substring(0, maxLen - 3) + "...";
    }
    Log.debug("[SoapCreateIssue] \"" + name + "\" -- " + message);
  }
}
