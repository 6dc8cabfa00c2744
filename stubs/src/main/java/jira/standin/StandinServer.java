// The stand-in JIRA server for the connector's tests and example runs: HTTP server, sessions and routing.
package jira.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A small replacement of a JIRA 4.2 server on 127.0.0.1: login (REST session, login form), the HTML pages,
 * the XML issue views, the SOAP service and the licence endpoint the connector uses. Start it with
 * {@code java jira.standin.StandinServer PORT} (0 takes a free port) or in-process with {@link #start(int)}.
 */
public class StandinServer {
  public static final String SOAP_PATH = "/rpc/soap/jirasoapservice-v2";
  private static final String SESSION_COOKIE = "JSESSIONID";

  final StandinData data = new StandinData();
  final Map<String, String> sessions = new HashMap<String, String>();
  final StandinPages pages = new StandinPages(this);
  final StandinXml xml = new StandinXml(this);
  final StandinSoap soap = new StandinSoap(this);
  int soapFaultStatus = 200;
  /** Remote API calls turned off: the SOAP service answers like any missing page. */
  volatile boolean soapOff;
  private final SecureRandom random = new SecureRandom();
  private HttpServer server;
  private ExecutorService executor;

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
    StandinServer s = new StandinServer();
    for (int i = 1; i < args.length; i++)
      if (args[i].startsWith("--soap-fault-status="))
        s.soapFaultStatus = Integer.parseInt(args[i].substring("--soap-fault-status=".length()));
      else if (args[i].startsWith("--version="))
        StandinData.version = args[i].substring("--version=".length());
      else if (args[i].equals("--soap-off"))
        s.soapOff = true;
    s.listen(port);
    System.out.println("Stand-in JIRA server at " + s.getBaseUrl() + " (users admin/admin, jdoe/jdoe)");
  }

  public static StandinServer start(int port) throws IOException {
    StandinServer s = new StandinServer();
    s.listen(port);
    return s;
  }

  public void listen(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
    executor = Executors.newFixedThreadPool(4);
    server.setExecutor(executor);
    server.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws IOException {
        serve(exchange);
      }
    });
    server.start();
  }

  public int getPort() {
    return server.getAddress().getPort();
  }

  public String getBaseUrl() {
    return "http://127.0.0.1:" + getPort();
  }

  public StandinData getData() {
    return data;
  }

  /**
   * Turns the SOAP service off (remote API calls not accepted) or on again.
   */
  public void setSoapOff(boolean soapOff) {
    this.soapOff = soapOff;
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  public static class Req {
    public String method, path, query, base, sessionId, user, contentType;
    public byte[] body;
    public final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
    public final Map<String, Part> files = new LinkedHashMap<String, Part>();
    public final Map<String, String> cookies = new HashMap<String, String>();

    public String p(String name) {
      List<String> v = params.get(name);
      return v == null || v.isEmpty() ? null : v.get(0);
    }

    public List<String> all(String name) {
      List<String> v = params.get(name);
      return v == null ? new ArrayList<String>() : v;
    }

    public int intP(String name, int dflt) {
      try {
        return Integer.parseInt(p(name).trim());
      } catch (RuntimeException e) {
        return dflt;
      }
    }

    void add(String name, String value) {
      List<String> v = params.get(name);
      if (v == null)
        params.put(name, v = new ArrayList<String>());
      v.add(value);
    }
  }

  public static class Part {
    public String fileName, contentType;
    public byte[] data;
  }

  public static class Resp {
    public int status = 200;
    public String contentType = "text/html;charset=UTF-8";
    public byte[] body = new byte[0];
    public final List<String[]> headers = new ArrayList<String[]>();

    public static Resp of(int status, String contentType, String text) {
      Resp r = new Resp();
      r.status = status;
      r.contentType = contentType;
      r.body = text.getBytes(StandardCharsets.UTF_8);
      return r;
    }

    public static Resp html(String text) {
      return of(200, "text/html;charset=UTF-8", text);
    }

    public static Resp redirect(Req req, String target) {
      Resp r = of(302, "text/html;charset=UTF-8", "<html><body>Moved</body></html>");
      r.headers.add(new String[] {"Location", target.startsWith("http") ? target : req.base + target});
      return r;
    }
  }

  private void serve(HttpExchange ex) throws IOException {
    Resp resp;
    try {
      Req req = read(ex);
      synchronized (data) {
        resp = route(req);
      }
      if (resp == null)
        resp = pages.notFound(req);
    } catch (RuntimeException e) {
      e.printStackTrace();
      resp = Resp.of(500, "text/plain;charset=UTF-8", "Internal error: " + e);
    }
    for (int i = 0; i < resp.headers.size(); i++)
      ex.getResponseHeaders().add(resp.headers.get(i)[0], resp.headers.get(i)[1]);
    ex.getResponseHeaders().set("Content-Type", resp.contentType);
    boolean head = "HEAD".equals(ex.getRequestMethod());
    ex.sendResponseHeaders(resp.status, head || resp.body.length == 0 ? -1 : resp.body.length);
    OutputStream out = ex.getResponseBody();
    if (!head)
      out.write(resp.body);
    out.close();
  }

  private Req read(HttpExchange ex) throws IOException {
    Req req = new Req();
    req.method = ex.getRequestMethod();
    req.path = ex.getRequestURI().getRawPath();
    req.query = ex.getRequestURI().getRawQuery();
    String host = ex.getRequestHeaders().getFirst("Host");
    req.base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
    req.body = readAll(ex.getRequestBody());
    req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
    parseQuery(req, req.query);
    String ct = req.contentType == null ? "" : req.contentType.toLowerCase();
    if (ct.startsWith("application/x-www-form-urlencoded"))
      parseQuery(req, new String(req.body, StandardCharsets.ISO_8859_1));
    else if (ct.startsWith("multipart/form-data"))
      parseMultipart(req, req.contentType);
    List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
    if (cookieHeaders != null)
      for (int i = 0; i < cookieHeaders.size(); i++) {
        String[] parts = cookieHeaders.get(i).split("[;,]");
        for (int j = 0; j < parts.length; j++) {
          int eq = parts[j].indexOf('=');
          if (eq > 0 && !parts[j].trim().startsWith("$"))
            req.cookies.put(parts[j].substring(0, eq).trim(), unquote(parts[j].substring(eq + 1).trim()));
        }
      }
    req.sessionId = req.cookies.get(SESSION_COOKIE);
    req.user = req.sessionId == null ? null : sessions.get(req.sessionId);
    return req;
  }

  private static String unquote(String s) {
    return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0)
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  static void parseQuery(Req req, String query) {
    if (query == null || query.length() == 0)
      return;
    String[] pairs = query.split("&");
    for (int i = 0; i < pairs.length; i++) {
      if (pairs[i].length() == 0)
        continue;
      int eq = pairs[i].indexOf('=');
      String name = eq < 0 ? pairs[i] : pairs[i].substring(0, eq);
      String value = eq < 0 ? "" : pairs[i].substring(eq + 1);
      req.add(decode(name), decode(value));
    }
  }

  static String decode(String s) {
    try {
      return URLDecoder.decode(s, "UTF-8");
    } catch (IllegalArgumentException e) {
      return s;
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  public static String encode(String s) {
    try {
      return URLEncoder.encode(s, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      return s;
    }
  }

  private static void parseMultipart(Req req, String contentType) {
    int b = contentType.indexOf("boundary=");
    if (b < 0)
      return;
    String boundary = "--" + unquote(contentType.substring(b + 9).split(";")[0].trim());
    // bytes kept one to one as chars, so the file parts stay binary
    String all = new String(req.body, StandardCharsets.ISO_8859_1);
    int pos = all.indexOf(boundary);
    while (pos >= 0) {
      int start = pos + boundary.length();
      if (all.startsWith("--", start))
        break;
      int headEnd = all.indexOf("\r\n\r\n", start);
      int next = all.indexOf("\r\n" + boundary, headEnd < 0 ? start : headEnd);
      if (headEnd < 0 || next < 0)
        break;
      String head = all.substring(start, headEnd);
      String content = all.substring(headEnd + 4, next);
      String name = headerParam(head, "name");
      String fileName = headerParam(head, "filename");
      if (name != null) {
        if (fileName != null) {
          Part part = new Part();
          part.fileName = new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
          part.data = content.getBytes(StandardCharsets.ISO_8859_1);
          int ct = head.toLowerCase().indexOf("content-type:");
          if (ct >= 0)
            part.contentType = head.substring(ct + 13).split("\r\n")[0].trim();
          req.files.put(name, part);
        } else
          req.add(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
      }
      pos = next + 2;
    }
  }

  private static String headerParam(String head, String name) {
    String[] parts = head.split(";|\r\n");
    for (int i = 0; i < parts.length; i++) {
      String t = parts[i].trim();
      if (t.startsWith(name + "="))
        return unquote(t.substring(name.length() + 1));
    }
    return null;
  }

  private Resp route(Req req) {
    String path = req.path;
    if (path.equals("/rest/auth/1/session") || path.equals("/rest/auth/latest/session"))
      return restSession(req);
    if (path.startsWith("/rest/jiraclient/"))
      return licenseRefusal(req);
    if (path.equals("/login.jsp"))
      return "POST".equals(req.method) ? formLogin(req) : pages.loginPage(req, null);
    if (path.equals("/logout") || path.equals("/secure/Logout!default.jspa")) {
      if (req.sessionId != null)
        sessions.remove(req.sessionId);
      return Resp.redirect(req, "/login.jsp");
    }
    if (path.equals(SOAP_PATH) || path.startsWith("/rpc/soap/"))
      return soapOff ? pages.notFound(req) : soap.handle(req);
    if (path.equals("/sr/jira.issueviews:searchrequest-xml/temp/SearchRequest.xml"))
      return xml.search(req);
    if (path.startsWith("/si/jira.issueviews:issue-xml/"))
      return xml.issue(req);
    return pages.handle(req);
  }

  /**
   * Sessions leave this map only on a logout or a DELETE of the REST session, so none expires.
   * JIRA's sessions and SOAP tokens time out after a period without use.
   */
  String newSession(String user) {
    String id = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
    sessions.put(id, user);
    return id;
  }

  boolean checkPassword(String user, String password) {
    StandinData.User u = user == null ? null : data.users.get(user);
    return u != null && u.password.equals(password);
  }

  private Resp restSession(Req req) {
    if ("DELETE".equals(req.method)) {
      if (req.sessionId != null)
        sessions.remove(req.sessionId);
      return Resp.of(204, "application/json", "");
    }
    if (!"POST".equals(req.method)) {
      if (req.user == null)
        return Resp.of(401, "application/json", "{\"errorMessages\":[\"You are not authenticated.\"],\"errors\":{}}");
      // Here and in the login answer below, loginInfo is fixed at 0 failed logins and 1 login.
      // JIRA reports the user's real counts.
      return Resp.of(200, "application/json", "{\"self\":\"" + req.base + "/rest/api/2/user?username=" + req.user
        + "\",\"name\":\"" + req.user + "\",\"loginInfo\":{\"failedLoginCount\":0,\"loginCount\":1}}");
    }
    String json = new String(req.body, StandardCharsets.UTF_8);
    String user = jsonString(json, "username"), password = jsonString(json, "password");
    if (!checkPassword(user, password))
      return Resp.of(401, "application/json", "{\"errorMessages\":[\"Login failed\"],\"errors\":{}}");
    String id = newSession(user);
    Resp r = Resp.of(200, "application/json;charset=UTF-8",
      "{\"session\":{\"name\":\"" + SESSION_COOKIE + "\",\"value\":\"" + id + "\"},\"loginInfo\":{\"failedLoginCount\":0,\"loginCount\":1}}");
    r.headers.add(new String[] {"Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/"});
    return r;
  }

  private static String jsonString(String json, String name) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
    return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
  }

  private Resp formLogin(Req req) {
    String user = req.p("os_username");
    if (!checkPassword(user, req.p("os_password")))
      return pages.loginPage(req, "Sorry, your username and password are incorrect - please try again.");
    String id = newSession(user);
    String dest = req.p("os_destination");
    Resp r = Resp.redirect(req, dest != null && dest.startsWith("/") ? dest : "/secure/Dashboard.jspa");
    r.headers.add(new String[] {"Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/"});
    return r;
  }

  private Resp licenseRefusal(Req req) {
    return Resp.of(404, "text/plain;charset=UTF-8", "No licence service on this stand-in server.");
  }
}
