/*
 * Logs in through SOAP with the stored username and password, and keeps the returned session token
 * for getToken. Anonymous credentials, or a missing username or password, end in
 * LoginRequiredException before any call is made. prepareRequest resets the token to null.
 */
package jira.client;

class SoapLogin extends SoapCallTemplate {
  private String token = null;

  public SoapLogin(AuthContext context, AuthRequest delegate) {
    super(context, delegate, false);
  }

  @Override
  protected void executeRequest() {
    getMonitor().checkCancelled();

    Credentials credentials = getSettings().get(AttributeKeys.CREDENTIALS);
    if (credentials.isAnonymous()) {
      assert false : credentials;
      throw new LoginRequiredException();
    }
    String username = credentials.getUsername();
    String password = credentials.getPassword();
    if (username == null || password == null)
      throw new LoginRequiredException();
    token = (String) invokeSoap("login", String.class, true, false, true, new Object[]{username, password});
  }

  @Override
  protected void prepareRequest() {
    token = null;
  }

  public String getToken() {
    assert token != null;
    return token;
  }
}
