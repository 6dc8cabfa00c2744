package jira.client;

/**
 * Succeeds when a URL is configured; otherwise it probes the server with a deliberately invalid
 * token.
 */
public class SoapCheckToken extends SoapCallTemplate {
  private final SoapTestTask request;

  public SoapCheckToken(AuthContext context, SoapTestTask request) {
    super(context, request.getStore(), false);
    this.request = request;
  }

  @Override
  protected void executeRequest() {
    boolean ok = checkToken();
    request.setSucceeded(ok);
  }

  @Override
  protected void prepareRequest() {
  }

  private boolean checkToken() {
    String url = SoapFieldMapping.getSessionToken(getSettings());
    if (url != null && url.length() > 0)
      return true;
    try {
      // Rejection of the token shows the server checks tokens; an invalid-token,
      // unsupported-server or communication error means the check failed.
      invokeSoap("getProjects", ProjectKeys[].class, true, false, false, new Object[] {"invalidToken"});
    } catch (AuthException e) {
      // an invalid-token, unsupported-server or communication failure means the check failed
      return !(e instanceof InvalidTokenException) && !(e instanceof SoapCommunicationException) && !e.getClass().equals(UnsupportedServerException.class);
    }
    assert false;
    // the server accepted a deliberately invalid token
    return true;
  }

}
