package jira.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class StandinServerTest {
  private StandinServer server;

  @Before
  public void setUp() throws Exception {
    server = StandinServer.start(0);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private HttpURLConnection open(String path, String cookie) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
    c.setInstanceFollowRedirects(false);
    if (cookie != null)
      c.setRequestProperty("Cookie", cookie);
    return c;
  }

  private static void send(HttpURLConnection c, String type, String body) throws Exception {
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("Content-Type", type);
    OutputStream out = c.getOutputStream();
    out.write(body.getBytes(StandardCharsets.UTF_8));
    out.close();
  }

  private static String text(HttpURLConnection c) throws Exception {
    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; in != null && (n = in.read(buf)) > 0;)
      out.write(buf, 0, n);
    return out.toString("UTF-8");
  }

  private String login(String user, String password, int expected) throws Exception {
    HttpURLConnection c = open("/rest/auth/1/session", null);
    send(c, "application/json", "{\"username\":\"" + user + "\",\"password\":\"" + password + "\"}");
    assertEquals(expected, c.getResponseCode());
    String cookie = c.getHeaderField("Set-Cookie");
    return cookie == null ? null : cookie.split(";")[0];
  }

  @Test
  public void loginAndSession() throws Exception {
    assertEquals(null, login("admin", "wrong", 401));
    HttpURLConnection anonymous = open("/secure/ViewUserPreferences.jspa", null);
    assertEquals(302, anonymous.getResponseCode());
    assertTrue(anonymous.getHeaderField("Location").contains("/login.jsp"));
    String cookie = login("admin", "admin", 200);
    assertTrue(cookie.startsWith("JSESSIONID="));
    assertEquals(200, open("/secure/ViewUserPreferences.jspa", cookie).getResponseCode());
  }

  @Test
  public void searchShowsAssignmentMadeThroughForm() throws Exception {
    String search = "/sr/jira.issueviews:searchrequest-xml/temp/SearchRequest.xml?pid=10000&assigneeSelect=specificuser&assignee=jdoe"
      + "&decorator=none&tempMax=10&reset=true&sorter/field=updated&sorter/order=DESC";
    String before = text(open(search, null));
    assertTrue(before.startsWith("<?xml") && before.contains("<rss"));
    assertFalse(before.contains(">DEMO-1</key>"));
    String cookie = login("admin", "admin", 200);
    HttpURLConnection assign = open("/secure/AssignIssue.jspa", cookie);
    assign.setRequestProperty("X-Atlassian-Token", "no-check");
    send(assign, "application/x-www-form-urlencoded", "assignee=jdoe&id=10000");
    assertEquals(302, assign.getResponseCode());
    assertTrue(assign.getHeaderField("Location").endsWith("/browse/DEMO-1"));
    String after = text(open(search, null));
    assertTrue(after.contains("<key id=\"10000\">DEMO-1</key>"));
    // the changed issue is the most recently updated one, so it comes first
    assertTrue(after.indexOf("DEMO-1</key>") < after.indexOf("DEMO-2</key>"));
  }

  @Test
  public void licenceIsAlwaysRefused() throws Exception {
    String cookie = login("admin", "admin", 200);
    HttpURLConnection c = open("/rest/jiraclient/1.0/licenseInfo?timestamp=12345", cookie);
    assertEquals(404, c.getResponseCode());
    assertFalse(text(c).contains("VALID"));
  }
}
