package jira.client;

/**
 * The SOAP responder of the chain: it creates the SOAP call (SoapCallTemplate) for the task kinds
 * that JIRA's SOAP service answers, and runs the SOAP tasks that the facade builds (create, update,
 * workflow, comments, worklogs, attachments). The session is the SOAP token that SoapLogin gets and
 * SoapFieldMapping keeps in the state storage.
 */
public class JiraSoapService extends AbstractIssueLoaderFactory {
  public JiraSoapService(AuthContext context) {
    super(context);
  }

  @Override
  protected JiraTaskBase createLoader(IssueTask task) {
    // Returns null for the kinds the HTML responder handles.
    switch (task.getKind()) {
      case LOAD_METADATA:
        return new SoapLoadServerData(context, (LoadMetadataTask) task);
      case LOAD_ISSUE_WORKFLOW:
        return new SoapGetAvailableActions(context, (IssueWorkflowTask) task);
      case LOAD_ISSUE_FIELDS_FOR_EDIT:
        return new SoapGetFieldsForEdit(context, (IssueFieldsTask) task);
      case GET_ISSUES_SOAP:
        return new SoapGetIssue(context, (IssuesSoapTask) task);
      case UPLOAD_ATTACHMENTS:
        return new SoapAddAttachments(context, (UploadAttachmentsTask) task);
      case SOAP_TEST:
        return new SoapCheckToken(context, (SoapTestTask) task);
      case LOAD_WORKLOGS_WITH_PERMISSIONS:
        return new SoapGetWorklogPermissions(context, (LoadWorklogsTask) task);
    }
    return null;
  }

  @Override
  protected void resetState() {
    // Clearing the token makes the next SoapSession log in again.
    SoapFieldMapping.setSessionToken(context, null);
  }

  @Override
  protected Authenticator createSessionHandler(boolean allowAnonymous) {
    return new SoapSession(context, allowAnonymous);
  }

  /**
   * Logs in through SOAP when no token is stored; a stored token is used until the server refuses
   * it (SoapCallTemplate then logs in again).
   */
  private static class SoapSession extends Authenticator {
    public SoapSession(AuthContext context, boolean allowAnonymous) {
      super(context, allowAnonymous);
    }

    @Override
    protected boolean canHandle(AuthException e) {
      // This is true only while a token is stored; with no token there is no session here to
      // renew.
      return SoapFieldMapping.getSessionToken(context) != null;
    }

    @Override
    protected void performOperation(AuthRequest request) {
      // A stored token skips the login, so a login happens only while no token is stored.
      if (SoapFieldMapping.getSessionToken(context) != null)
        return;
      SoapLogin login = new SoapLogin(context, request);
      login.run();
      // The token is stored exactly as the login returned it. If it is null, the next operation
      // logs in again.
      SoapFieldMapping.setSessionToken(context, login.getToken());
    }

    @Override
    protected void onAuthenticated(AuthRequest request) {
    }

    @Override
    protected void onNotAuthenticated(AuthRequest request) {
    }
  }
}
