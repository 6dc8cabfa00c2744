package jira.client;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Vector;

import org.almworks.util.Log;
import org.apache.soap.Constants;
import org.apache.soap.SOAPException;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.util.xml.QName;

/**
 * Base of the SOAP call classes. Calls go as Apache SOAP RPC (SOAP encoding, arguments in0, in1...)
 * through SoapHttpTransport to the JIRA SOAP service. Calls that need a login get the session token
 * as their first argument; the token is kept in the state storage (SoapFieldMapping) and renewed by
 * one new login when the server refuses it.
 * <p>
 * A run is prepareRequest() then executeRequest(); a run that failed in communication is repeated
 * once when allowsRetry().
 */
public abstract class SoapCallTemplate extends JiraTaskBase {
  public static final String SOAP_PATH = "/rpc/soap/jirasoapservice-v2";
  private static final String SERVICE_NAMESPACE = "http://soap.rpc.jira.atlassian.com";

  private final boolean authRequired;
  /**
   * The token this run uses, and whether it came from the state storage (it may have expired) or
   * from a login made by this run.
   */
  private String token;
  /**
   * Only a stored token is retried on refusal; a token from this run's own login is not. Tasks
   * needing no login read the stored token but leave this false.
   */
  private boolean storedToken;

  public SoapCallTemplate(AuthContext context, AuthRequest request, AuthException savedException) {
    super(context, request, true, savedException);
    this.authRequired = true;
  }

  public SoapCallTemplate(AuthContext context, AuthRequest request, boolean authRequired) {
    super(context, request, false);
    this.authRequired = authRequired;
  }

  public SoapCallTemplate(AuthContext context, AuthRequest request) {
    this(context, request, true);
  }

  @Override
  public boolean isAuthRequired() {
    return authRequired;
  }

  /**
   * Clears what an earlier attempt left behind.
   */
  protected abstract void prepareRequest();

  protected abstract void executeRequest();

  @Override
  public void load() {
    // prepareRequest comes before every executeRequest, so each attempt starts clean.
    prepareRequest();
    // At most one repeat per load: a failure of the repeat, of either kind, propagates.
    try {
      executeRequest();
    } catch (RemoteAuthException e) {
      // A captcha demand cannot be passed by logging in again.
      if (!storedToken || e instanceof CaptchaLoginException)
        throw e;
      // the stored token has probably expired: log in again and repeat
      Log.debug(this + ": stored token refused, logging in again");
      // Clears the stored token too, so ensureAuthenticated makes a fresh login.
      dropToken();
      prepareRequest();
      try {
        executeRequest();
      } catch (RemoteAuthException e2) {
        if (e2 instanceof CaptchaLoginException)
          throw e2;
        // A second refusal, with a fresh token, becomes InvalidTokenException.
        throw new InvalidTokenException(e2);
      }
    } catch (SoapCommunicationException e) {
      if (!allowsRetry())
        throw e;
      Log.debug(this + ": repeating after " + e.getMessage());
      prepareRequest();
      executeRequest();
    }
  }

  /**
   * An unknown operation gives null.
   */
  protected Object callSoapOptional(String callName, Class resultClass, Object ... params) {
    return callSoap(callName, resultClass, true, params);
  }

  /**
   * An unknown operation fails with UnsupportedServerException.
   */
  protected Object callSoapRequired(String callName, Class resultClass, Object[] params) {
    return callSoap(callName, resultClass, false, params);
  }

  /**
   * Calls the operation with the session token before the given arguments. A task that needs no
   * login sends the stored token, if any, without logging in.
   */
  protected Object callSoap(String callName, Class resultClass, boolean optional, Object[] params) {
    if (authRequired)
      ensureAuthenticated();
    else if (token == null)
      token = SoapFieldMapping.getSessionToken(getContext());
    // The token may stay null for a task that needs no login; in0 is then sent as null.
    return invokeSoap(callName, resultClass, !optional, true, false, params);
  }

  /**
   * Gets a session token: the stored one, else a new login (SoapLogin), whose token is stored.
   */
  protected void ensureAuthenticated() {
    if (token != null)
      return;
    // A stored token is used until the server refuses it; load then drops it and logs in once.
    String stored = SoapFieldMapping.getSessionToken(getContext());
    if (stored != null) {
      token = stored;
      storedToken = true;
      return;
    }
    SoapLogin login = new SoapLogin(getContext(), getEnvironment());
    login.run();
    token = login.getToken();
    storedToken = false;
    // Stored for later tasks of the same context.
    SoapFieldMapping.setSessionToken(getContext(), token);
  }

  private void dropToken() {
    token = null;
    storedToken = false;
    SoapFieldMapping.setSessionToken(getContext(), null);
  }

  /**
   * One RPC call.
   * @param required an unknown operation fails with UnsupportedServerException instead of giving null
   * @param withToken the session token goes before the given arguments
   * @param maskLogin the exchange log hides the login's password and token
   */
  protected Object invokeSoap(String callName, Class resultClass, boolean required, boolean withToken,
    boolean maskLogin, Object[] params)
  {
    // Cancellation is checked before each call is sent.
    checkCancelled();
    Vector args = new Vector();
    int n = 0;
    // With the token as in0, the first given argument becomes in1.
    if (withToken)
      args.add(new Parameter("in" + (n++), String.class, token, null));
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        Object p = params[i];
        // A null argument is sent typed as a string.
        args.add(new Parameter("in" + (n++), p == null ? String.class : p.getClass(), p, null));
      }
    }
    Call call = new Call();
    // A fresh transport and registry for every call.
    call.setSOAPTransport(new SoapHttpTransport(getConnection(), callName, maskLogin, true));
    call.setSOAPMappingRegistry(createMappingRegistry());
    call.setTargetObjectURI(SERVICE_NAMESPACE);
    call.setMethodName(callName);
    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
    call.setParams(args);
    Response response;
    try {
      response = call.invoke(getEndpoint(), callName);
    } catch (SOAPException e) {
      Log.debug("soap call " + callName + " failed", e);
      // load may repeat on this exception when allowsRetry().
      throw new SoapCommunicationException(e);
    }
    if (response.generatedFault()) {
      SoapFaultException2 fault = SoapFaultException2.fromFault(response.getFault());
      if (fault instanceof SoapFaultException) {
        // Only an unknown operation turns into null or UnsupportedServerException; every other
        // fault is thrown as it came.
        if (!required)
          return null;
        throw new UnsupportedServerException(callName, fault);
      }
      throw fault;
    }
    Parameter result = response.getReturnValue();
    Object value = result == null ? null : result.getValue();
    // A result of the wrong class is only logged and still returned; Void.class skips the check.
    if (value != null && resultClass != null && !resultClass.isInstance(value) && resultClass != Void.class) {
      Log.warn(callName + " returned " + value.getClass().getName() + ", expected " + resultClass.getName());
    }
    return value;
  }

  private URL getEndpoint() {
    try {
      return new URL(getBaseUrl() + SOAP_PATH);
    } catch (MalformedURLException e) {
      throw new ClientException("Invalid Server Address", getBaseUrl() + ": " + e.getMessage());
    }
  }

  /**
   * The JIRA beans as key records (SoapBeans); strings may come as nested base64 "bytes".
   */
  protected SOAPMappingRegistry createMappingRegistry() {
    SOAPMappingRegistry registry = SoapBeans.createRegistry();
    // No serializer is given, so only decoding of xsd:string changes; strings are still written
    // the default way.
    registry.mapTypes(Constants.NS_URI_SOAP_ENC, new QName(Constants.NS_URI_2001_SCHEMA_XSD, "string"), String.class,
      null, new BytesStringDeserializer());
    return registry;
  }

  /**
   * Hands the issue a call returned to the callback, as issue data of the given origin (null when
   * the call returned nothing).
   */
  protected void storeConvertedIssue(String key, IssueFieldKeys result, IssueLoadListener callback, IssueOrigin origin) {
    IssueData data = null;
    if (result != null) {
      // Fields are initialized before IssueFieldFactory reads the record.
      result.initializeFields();
      data = IssueFieldFactory.create(result, origin);
    }
    callback.onChange(key, data);
  }

  /**
   * The user's date format, for dates sent to the server.
   */
  protected DateFormat getDateFormat() {
    return getContext().get(AttributeKeys.DATE_FORMAT);
  }

  protected DateFormat getFieldValues() {
    return getDateFormat();
  }

  protected String getUserName() {
    Credentials credentials = getSettings().get(AttributeKeys.CREDENTIALS);
    return credentials == null ? null : credentials.getUsername();
  }

  /**
   * Called before a call that changes the issue: stops when the request was cancelled.
   */
  protected void prepareCall() {
    checkCancelled();
  }

  protected void throttleCalls() throws InterruptedException {
    // Thread.interrupted clears the flag, so the interrupt is reported only by this exception.
    if (Thread.interrupted())
      throw new InterruptedException();
    prepareCall();
  }
}
