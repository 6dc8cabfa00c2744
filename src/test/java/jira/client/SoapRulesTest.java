/*
 * Tests SOAP-side pieces against a throwaway local HttpServer. SoapFieldUpdates must turn field
 * values into string arrays. The remote-API check must give the right verdict for different faults
 * and for a stored token. A full getIssue call runs with a login first. serve() keeps the server
 * in a field so @After can stop it; remoteApiCheck restarts it by calling stop() itself.
 */
package jira.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.almworks.util.Collections15;
import org.junit.After;
import org.junit.Test;

/** Update values (SoapFieldUpdates), the remote-API check's verdicts, one call through JiraSoapService. */
public class SoapRulesTest {
  /**
   * Opens an envelope and Body that declare the namespaces the bodies' xsi:type and soapenc
   * attributes use; serve appends the closing tags.
   */
  private static final String ENV = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
    + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
    + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns2=\"http://beans.soap.rpc.jira.atlassian.com\">"
    + "<soapenv:Body>";
  private HttpServer server;

  @After
  public void stop() {
    // The server may be unset here, because updateValues never starts one and remoteApiCheck
    // clears it.
    if (server != null) server.stop(0);
  }

  /**
   * Asserts that the i-th update targets the given field id, and returns its values.
   */
  private static String[] values(List updates, int i, String id) {
    assertEquals(id, ((FieldKeys) updates.get(i)).get(FieldKeys.FIELD_ID_KEY));
    return (String[]) ((FieldKeys) updates.get(i)).get(FieldKeys.FIELD_VALUES_KEY);
  }

  @Test
  public void updateValues() {
    List updates = Collections15.arrayList();
    SoapFieldUpdates fields = new SoapFieldUpdates(new SimpleDateFormat("d/MMM/yy", Locale.US), updates);
    // Even after setDateFormat(null), the due date below is written in the constructor's d/MMM/yy
    // format.
    fields.setDateFormat(null);
    // A null priority is sent as "-1", while a null summary is sent as "".
    fields.setField(IssueField.priorityId, null);
    fields.setField(IssueField.summary, null);
    fields.setField(IssueField.typeId, 3);
    // The deprecated constructor counts years from 1900 and months from 0, so this is 5 Jan 2010
    // in local time.
    fields.setField(IssueField.due, new Date(2010 - 1900, 0, 5));
    // 5430 s is 90.5 minutes and comes out as "90m", so the remainder is dropped.
    fields.setField(IssueField.estimateSecondsAlias, 5430);
    // An Integer and a String both become strings, while the plain Object is left out.
    fields.setListField(IssueField.componentIds, Arrays.asList(new Object[] {10, "11", new Object()}));
    // Updates appear in call order, one per setField or setListField call, including those with
    // null values.
    assertArrayEquals(new String[] {"-1"}, values(updates, 0, "priority"));
    assertArrayEquals(new String[] {""}, values(updates, 1, "summary"));
    assertArrayEquals(new String[] {"3"}, values(updates, 2, "issuetype"));
    assertArrayEquals(new String[] {"5/Jan/10"}, values(updates, 3, "duedate"));
    assertArrayEquals(new String[] {"90m"}, values(updates, 4, "timetracking"));
    assertArrayEquals(new String[] {"10", "11"}, values(updates, 5, "components"));
  }

  /** Answers each call with the body given for its SOAPAction. */
  private String serve(final String[] actionsAndBodies) throws Exception {
    // Port 0 binds a free loopback port.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        // SOAPAction arrives quoted, so each name is compared with quotes added; an unknown action
        // gets an empty Body.
        String action = exchange.getRequestHeaders().getFirst("SOAPAction"), body = "";
        for (int i = 0; i < actionsAndBodies.length; i += 2)
          if (("\"" + actionsAndBodies[i] + "\"").equals(action))
            body = actionsAndBodies[i + 1];
        byte[] bytes = (ENV + body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
        // The length is known ahead, so it is sent as the fixed content length.
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
      }
    });
    server.start();
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  private static String fault(String code, String text) {
    return "<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>" + text + "</faultstring></soapenv:Fault>";
  }

  private boolean check(String base, boolean storedToken) {
    AuthContext context = new AuthContext(base, new Credentials(true, null, null), null, null);
    if (storedToken)
      SoapFieldMapping.setSessionToken(context, "t1");
    SoapTestTask task = new SoapTestTask(new IssueContext(context), null);
    task.execute();
    return task.isSucceeded();
  }

  @Test
  public void remoteApiCheck() throws Exception {
    // An authentication fault still shows that the API answers, so the check succeeds.
    String refusing = serve(new String[] {"getProjects", fault("soapenv:Server.userException",
      "com.atlassian.jira.rpc.exception.RemoteAuthenticationException: no session")});
    assertTrue(check(refusing, false));
    stop();
    // A "No such operation" fault means the remote API is missing, so the check fails.
    String noApi = serve(new String[] {"getProjects", fault("soapenv:Client", "No such operation 'getProjects'")});
    assertFalse(check(noApi, false));
    // a stored token: not asked
    assertTrue(check(noApi, true));
    stop();
    // nothing answers: the check fails
    assertFalse(check(noApi, false));
    // Cleared so @After does not stop the server a second time.
    server = null;
  }

  @Test
  public void getIssueThroughResponder() throws Exception {
    // The login returns "tok", and getIssue returns a key, an update time, one component and a nil
    // resolution.
    String base = serve(new String[] {
      "login", "<loginResponse><loginReturn xsi:type=\"xsd:string\">tok</loginReturn></loginResponse>",
      "getIssue", "<getIssueResponse><getIssueReturn xsi:type=\"ns2:RemoteIssue\">"
        + "<key xsi:type=\"xsd:string\">ABC-7</key>"
        + "<updated xsi:type=\"xsd:dateTime\">2010-03-04T05:06:07.000Z</updated>"
        + "<components soapenc:arrayType=\"ns2:RemoteComponent[1]\" xsi:type=\"soapenc:Array\"><item xsi:type=\"ns2:RemoteComponent\">"
        + "<id xsi:type=\"xsd:string\">5</id><name xsi:type=\"xsd:string\">Core</name></item></components>"
        + "<resolution xsi:type=\"xsd:string\" xsi:nil=\"true\"/>"
        + "</getIssueReturn></getIssueResponse>"});
    AuthContext context = new AuthContext(base, new Credentials(false, "fred", "secret"), null, null);
    IssuesSoapTask task = new IssuesSoapTask("ABC-7", new IssueContext(context), null, null);
    task.execute();
    IssueFieldKeys issue = task.getResponse();
    // The login ran before getIssue, and its token is kept in the context.
    assertEquals("tok", SoapFieldMapping.getSessionToken(context));
    assertEquals("ABC-7", issue.get(IssueFieldKeys.ISSUE_KEY_KEY));
    // 2010-03-04 05:06:07 UTC is 1267679167 s after the epoch.
    assertEquals(1267679167000L, ((Date) issue.get(IssueFieldKeys.UPDATED_KEY)).getTime());
    VisibilityKeys[] components = (VisibilityKeys[]) issue.get(IssueFieldKeys.COMPONENTS_KEY);
    assertEquals("Core", components[0].get(IssueKeyGroup.nameKey));
    IssueData data = IssueFieldFactory.create(issue, IssueOrigin.SOAP_UPDATE_ISSUE);
    // A nil resolution becomes -1 in IssueData.
    assertEquals(Integer.valueOf(-1), data.getValue(IssueField.resolutionId));
  }
}
