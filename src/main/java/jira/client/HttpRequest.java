/*
 * Setters gather headers, form data, an entity, maskers and hooks. Then execute() runs the request
 * once and stores the HttpResponse that every getter reads, and getters call execute() themselves
 * when needed. exchange() builds a fresh method for each hop, retries failed GET connections,
 * resolves Location against the current address and loops until a non-redirect arrives, whose body
 * is read in full before the connection is freed. Maskers rewrite every url written to logs or
 * exceptions. Failures surface as AuthException with a short title and a user message, and
 * release() only records the end and may log the caller's error.
 */
package jira.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.almworks.util.Collections15;
import org.almworks.util.Log;
import org.almworks.util.RuntimeInterruptedException;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.util.DateParseException;
import org.apache.commons.httpclient.util.DateUtil;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.jdom.Document;

/**
 * One HTTP exchange through the connection's client: GET, form POST, multipart upload or POST of
 * an entity. Redirects are followed by hand, asking the rewriter and then the redirect handler
 * about each target. The response is read once and kept; a status the request does not accept
 * becomes HttpStatusException. A request made for a file reads the file as its response.
 */
public class HttpRequest {
  /**
   * Supplies the shared client and options such as encoding, user agent and compression.
   * getEncoding tolerates null, but a network exchange calls it directly.
   */
  private final HttpClientProvider provider;
  private final String url;
  /**
   * Non-null only for file requests; execute then reads this file instead of contacting a server.
   */
  private final File file;
  private final RequestConfig config;

  /**
   * Extra request headers in insertion order, copied onto every method built, including each
   * redirect hop.
   */
  private final List headers = Collections15.arrayList();
  private RedirectHandler redirectHandler;
  private RedirectHandler rewriter;
  private ElementFilter acceptFilter;
  /**
   * Applied in order by mask(), each one receiving the previous one's output.
   */
  private final List maskers = Collections15.arrayList();
  private String tag;
  private ProgressListener2 progressListener;

  private FormParams formParams;
  /**
   * Marks the request as set up for POST; it also keeps form params out of the query even after a
   * redirect turns the method into GET.
   */
  private boolean post;
  private RequestEntity entity;
  /**
   * When false, 3xx responses are returned as they are, and the default status check accepts them.
   */
  private boolean followRedirects = true;
  private boolean delay = true;
  private boolean json;

  /**
   * Address of the last hop; it is set only when a non-redirect response was read from the
   * network.
   */
  private URI finalUri;
  private HttpResponse response;
  private boolean ignoreErrors;
  private Exception mainError;
  private boolean success;
  private boolean released;

  public HttpRequest(HttpClientProvider provider, String url, RequestConfig config) {
    this.provider = provider;
    this.url = url;
    this.file = null;
    this.config = config == null ? RequestConfig.defaultConfig() : config;
  }

  public HttpRequest(HttpClientProvider provider, File file) {
    this.provider = provider;
    // The file's URI serves as the url for logs, getUri and the response's address.
    this.url = file.toURI().toString();
    this.file = file;
    this.config = RequestConfig.defaultConfig();
  }

  public void setRedirectHandler(RedirectHandler handler) {
    redirectHandler = handler;
  }

  /**
   * Rewrites redirect targets before the redirect handler sees them.
   */
  public void setRewriter(RedirectHandler rewriter) {
    this.rewriter = rewriter;
  }

  /**
   * Decides which status codes are accepted (it gets an Integer); by default 2xx.
   */
  public void setAcceptFilter(ElementFilter filter) {
    acceptFilter = filter;
  }

  public void addHeader(String name, String value) {
    headers.add(new Header(name, value));
  }

  /**
   * Removes every existing header of that name, ignoring case, so the new value is the only one;
   * addHeader instead keeps duplicates.
   */
  public void setHeader(String name, String value) {
    for (Iterator ii = headers.iterator(); ii.hasNext();) {
      if (((Header) ii.next()).getName().equalsIgnoreCase(name))
        ii.remove();
    }
    addHeader(name, value);
  }

  public void setJson(boolean json) {
    this.json = json;
  }

  public void disableKeepAlive() {
    setHeader("Connection", "close");
  }

  /**
   * Without the delay a failed connection is not tried again after a pause.
   */
  public void disableDelay() {
    delay = false;
  }

  public void setMasker(TextMasker masker) {
    maskers.clear();
    addMasker(masker);
  }

  /**
   * Null maskers are skipped, so setMasker(null) just clears the list.
   */
  public void addMasker(TextMasker masker) {
    if (masker != null)
      maskers.add(masker);
  }

  /**
   * Told the expected size of the response body and, as it is read, the text read so far.
   */
  public void setProgressListener(ProgressListener2 listener) {
    progressListener = listener;
  }

  /**
   * Names the request in the log.
   */
  public void tag(String tag) {
    this.tag = tag;
  }

  public void setActionCode(String actionCode) {
    tag(actionCode);
  }

  public void setLogName(String name) {
    tag(name);
  }

  /**
   * Form parameters, sent as the body of a POST or, when post is false, in the query of a GET.
   */
  public void setFormParams(FormParams params, boolean post) {
    formParams = params;
    this.post = post;
  }

  /**
   * The response is stored before its status is checked, so a rejected status throws once, and a
   * later call returns the stored response without checking again.
   */
  public HttpResponse execute() {
    synchronized (this) {
      if (response != null)
        return response;
    }
    // Runs without holding the lock, so getUri and release can be called while the exchange is in
    // progress.
    HttpResponse r = file != null ? readFile() : exchange();
    synchronized (this) {
      response = r;
    }
    checkStatus(r);
    return r;
  }

  public HttpResponse send() {
    return execute();
  }

  public HttpResponse executeGet() {
    return execute();
  }

  public void loadDummyResponse() {
    execute();
  }

  public HttpResponse post(FormParams params) {
    setFormParams(params, true);
    return execute();
  }

  public HttpResponse submit(FormParams params) {
    return post(params);
  }

  /**
   * Posts a list of name/value pairs as a form.
   */
  public HttpResponse post(List fields, boolean followRedirects) {
    // The flag stays set for later executions and also changes how the default status check treats
    // 3xx.
    this.followRedirects = followRedirects;
    return post(FormParams.fromList(fields));
  }

  /**
   * Posts an entity with extra headers (name to value; may be null).
   */
  public HttpResponse post(Map extraHeaders, RequestEntity entity) {
    // Entries with a null key or value are skipped; each of the others replaces any header of the
    // same name.
    if (extraHeaders != null) {
      for (Iterator ii = extraHeaders.entrySet().iterator(); ii.hasNext();) {
        Map.Entry e = (Map.Entry) ii.next();
        if (e.getKey() != null && e.getValue() != null)
          setHeader(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
      }
    }
    // An entity takes precedence over form params when the POST is built.
    this.entity = entity;
    this.post = true;
    return execute();
  }

  /**
   * Posts the form as multipart/form-data with the file as part fileField, sent under fileName (the
   * file's own name when null) and contentType (guessed by the server when null).
   */
  public HttpResponse upload(FormParams form, String fileField, File file, String fileName, String contentType,
    boolean followRedirects)
  {
    this.followRedirects = followRedirects;
    // The provider's encoding, or UTF-8, is used for the text parts and the file part.
    String charset = getEncoding();
    List parts = Collections15.arrayList();
    if (form != null) {
      for (Iterator ii = form.iterator(); ii.hasNext();) {
        // Each form item's first value becomes the part name and its second the value, both
        // through String.valueOf, so a null value becomes the text "null".
        DateRange pair = (DateRange) ii.next();
        parts.add(new StringPart(String.valueOf(pair.getFirst()), String.valueOf(pair.getSecond()), charset));
      }
    }
    try {
      // A missing or unreadable file fails here and is reported as AuthException before any
      // connection is made.
      FilePart filePart = new FilePart(fileField, fileName != null ? fileName : file.getName(), file, contentType, charset);
      parts.add(filePart);
    } catch (IOException e) {
      throw new AuthException("cannot read " + file, e, "Cannot Read File", "Cannot read file " + file + ": " + e.getMessage());
    }
    // The multipart entity takes its method parameters from a new PostMethod's defaults.
    entity = new MultipartRequestEntity((Part[]) parts.toArray(new Part[parts.size()]),
      new PostMethod().getParams());
    post = true;
    return execute();
  }

  public HttpResponse getResponse() {
    HttpResponse r;
    synchronized (this) {
      r = response;
    }
    // Runs the request on first access, so every getter below triggers execution if needed.
    return r != null ? r : execute();
  }

  public HttpResponse getBody() {
    return getResponse();
  }

  public Document getDocument() {
    return getResponse().getDocument();
  }

  public Document getHtmlDocument() {
    return getResponse().getHtmlDocument();
  }

  public Document getXmlDocument() {
    return getResponse().getXmlDocument();
  }

  public byte[] getBytes() {
    return getResponse().getBytes();
  }

  public String getContentType() {
    return getResponse().getContentType();
  }

  public Map getHeaders() {
    return getResponse().getHeaders();
  }

  /**
   * The address the response came from (after redirects), or the requested one before execution.
   */
  public synchronized URI getUri() {
    if (finalUri != null)
      return finalUri;
    try {
      // Returns null when the url cannot be parsed either way. File requests never set finalUri,
      // so they always get the file URI.
      return parseUri(url);
    } catch (URIException e) {
      return null;
    }
  }

  public void setIgnoreErrors(boolean ignoreErrors) {
    this.ignoreErrors = ignoreErrors;
  }

  public void setMainError(Exception error) {
    mainError = error;
  }

  public void setException(Exception error) {
    mainError = error;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public void release(boolean success) {
    setSuccess(success);
    release();
  }

  public void close() {
    release();
  }

  /**
   * Ends the request; a failure that ended the caller's work is logged against the request unless
   * errors are ignored.
   */
  public synchronized void release() {
    // Repeated calls do nothing after the first. Only an error that was recorded, not ignored and
    // not overridden by the success flag is logged.
    if (released)
      return;
    released = true;
    if (mainError != null && !ignoreErrors && !success)
      Log.debug(describe() + " ended with " + mainError);
  }

  private String getEncoding() {
    String enc = provider == null ? null : provider.getOptions().getEncoding();
    // Falls back to UTF-8 when there is no provider or its encoding is null or empty.
    return enc == null || enc.length() == 0 ? "UTF-8" : enc;
  }

  private String describe() {
    // A tag "search" gives the prefix "[search] " before the masked url; without a tag only the
    // masked url remains.
    return (tag == null ? "" : "[" + tag + "] ") + mask(url);
  }

  private String mask(String s) {
    for (Iterator ii = maskers.iterator(); ii.hasNext();)
      s = ((TextMasker) ii.next()).mask(s);
    return s;
  }

  private void checkStatus(HttpResponse r) {
    int status = r.getStatusCode();
    // A filter replaces the default rule entirely. By default 2xx passes, and 3xx passes only when
    // redirects are not followed. With following on, a 304 or a 3xx without Location reaches here
    // and is rejected.
    boolean accepted = acceptFilter != null ? acceptFilter.isAccepted(Integer.valueOf(status))
      : (status >= 200 && status < 300) || (status >= 300 && status < 400 && !followRedirects);
    if (!accepted)
      throw new HttpStatusException(status, r.getStatusText(), mask(r.getUrl()), r.getText());
  }

  private HttpResponse readFile() {
    try {
      InputStream in = new FileInputStream(file);
      byte[] bytes;
      try {
        bytes = readAll(in);
      } finally {
        in.close();
      }
      String name = file.getName().toLowerCase();
      // The type comes only from the extension, ignoring case: "Data.XML" gives text/xml,
      // "page.htm" gives text/html, and anything else gives null.
      String type = name.endsWith(".xml") ? "text/xml" : name.endsWith(".html") || name.endsWith(".htm") ? "text/html" : null;
      // The status is always 200, with no headers and no declared charset, so the body is decoded
      // with the default encoding.
      return new HttpResponse(url, 200, "OK", null, type, null, getEncoding(), bytes);
    } catch (IOException e) {
      throw new AuthException("cannot read " + file, e, "Cannot Read File", "Cannot read file " + file + ": " + e.getMessage());
    }
  }

  private static URI parseUri(String s) throws URIException {
    try {
      // First parses the text as already escaped. If that fails, for example on a raw space, it is
      // parsed as unescaped and escaped with UTF-8.
      return new URI(s, true);
    } catch (URIException e) {
      return new URI(s, false, "UTF-8");
    }
  }

  private HttpResponse exchange() {
    URI target;
    try {
      target = parseUri(url);
    } catch (URIException e) {
      throw new AuthException("bad url " + mask(url), e, "Bad Address", "Cannot use address " + mask(url));
    }
    HttpClient client = provider.getHttpClient();
    // A local copy lets a redirect turn the next hop into GET while the post field keeps its
    // value.
    boolean usePost = post;
    // redirects counts the hops already followed. With a maximum of 3, redirects at counts 0, 1
    // and 2 are followed, and a fourth throws.
    for (int redirects = 0; ; redirects++) {
      HttpMethodBase method = createMethod(target, usePost);
      try {
        int status = executeMethod(client, method);
        Log.debug(describe() + (usePost ? " POST " : " GET ") + mask(target.getEscapedURI()) + " -> " + status);
        Header location = method.getResponseHeader("Location");
        // A 304 or a 3xx without Location is not treated as a redirect and is read as the final
        // response.
        if (followRedirects && status >= 300 && status < 400 && status != 304 && location != null) {
          if (redirects >= config.getMaxRedirects())
            throw new AuthException("too many redirects: " + describe(), "Too Many Redirects",
              "JIRA server redirected the request too many times (" + mask(url) + ")");
          URI next;
          try {
            // Location is resolved against the current address, so a relative target such as
            // "../b" works.
            next = new URI(target, parseUri(location.getValue().trim()));
          } catch (URIException e) {
            throw new AuthException("bad redirect " + location.getValue(), e, "Bad Redirect",
              "JIRA server redirected to a bad address: " + location.getValue());
          }
          target = handleRedirect(target, next);
          // as browsers do, a redirected form post continues as GET unless the status is 307 or 308
          usePost = usePost && (status == 307 || status == 308);
          continue;
        }
        // Only the final hop's address is recorded, under the lock getUri uses.
        synchronized (this) {
          finalUri = target;
        }
        // The body is read completely before finally frees the connection, so the returned
        // response no longer needs it.
        return readResponse(method, target);
      } finally {
        // Runs for every hop, including redirects and thrown exceptions, and returns the
        // connection to the pool.
        method.releaseConnection();
      }
    }
  }

  /**
   * The rewriter sees the resolved target first, and the handler sees the rewriter's result.
   * Either one may return null to keep the address it was given.
   */
  private URI handleRedirect(URI from, URI to) {
    if (rewriter != null) {
      URI rewritten = rewriter.redirect(from, to);
      if (rewritten != null)
        to = rewritten;
    }
    if (redirectHandler != null) {
      URI handled = redirectHandler.redirect(from, to);
      if (handled != null)
        to = handled;
    }
    return to;
  }

  private HttpMethodBase createMethod(URI target, boolean usePost) {
    HttpMethodBase method;
    try {
      if (usePost) {
        PostMethod pm = new PostMethod();
        pm.setURI(target);
        // When both an entity and form params are set, only the entity is sent.
        if (entity != null) {
          pm.setRequestEntity(entity);
        } else if (formParams != null) {
          pm.getParams().setContentCharset(getEncoding());
          pm.setRequestBody(toPairs(formParams));
        }
        method = pm;
      } else {
        GetMethod gm = new GetMethod();
        gm.setURI(target);
        // Form params go into the query only for a request set up as GET. An existing query "a=1"
        // plus the form b=2 gives "a=1&b=2".
        if (formParams != null && !post) {
          String query = EncodingUtil.formUrlEncode(toPairs(formParams), getEncoding());
          String old = target.getEscapedQuery();
          gm.setQueryString(old == null || old.length() == 0 ? query : old + "&" + query);
        }
        method = gm;
      }
    } catch (URIException e) {
      throw new AuthException("bad url " + mask(url), e, "Bad Address", "Cannot use address " + mask(url));
    }
    // Automatic redirects are off because exchange follows them itself, applying the rewriter, the
    // handler and the limit.
    method.setFollowRedirects(false);
    method.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
    ClientOptions options = provider.getOptions();
    if (options.getClientName() != null)
      method.setRequestHeader("User-Agent", options.getClientName());
    if (options.isCompression())
      method.setRequestHeader("Accept-Encoding", "gzip");
    // Custom headers are added rather than set, so one named User-Agent is sent next to the
    // generated one.
    for (Iterator ii = headers.iterator(); ii.hasNext();) {
      Header h = (Header) ii.next();
      method.addRequestHeader(h.getName(), h.getValue());
    }
    // The JSON Accept header is added only when no custom Accept header exists, in any letter
    // case.
    if (json && !hasHeader("Accept"))
      method.setRequestHeader("Accept", "application/json");
    return method;
  }

  private boolean hasHeader(String name) {
    for (Iterator ii = headers.iterator(); ii.hasNext();)
      if (((Header) ii.next()).getName().equalsIgnoreCase(name))
        return true;
    return false;
  }

  private NameValuePair[] toPairs(FormParams params) {
    List pairs = Collections15.arrayList();
    for (Iterator ii = params.iterator(); ii.hasNext();) {
      DateRange pair = (DateRange) ii.next();
      Object value = pair.getSecond();
      // A null value is sent as an empty string.
      pairs.add(new NameValuePair(String.valueOf(pair.getFirst()), value == null ? "" : String.valueOf(value)));
    }
    return (NameValuePair[]) pairs.toArray(new NameValuePair[pairs.size()]);
  }

  /**
   * A GET that fails to connect is tried again after a pause, unless the delay is disabled.
   */
  private int executeMethod(HttpClient client, HttpMethodBase method) {
    // Only a GET with the delay enabled is retried. With 2 retries it gets 3 attempts and 2
    // pauses, while a POST gets a single attempt.
    int tries = delay && method instanceof GetMethod ? 1 + config.getRetries() : 1;
    for (int i = 1; ; i++) {
      try {
        return client.executeMethod(method);
      } catch (IOException e) {
        if (i >= tries)
          throw new AuthException("cannot connect: " + describe() + ": " + e, e, "Connection Problem",
            "Cannot connect to JIRA server: " + e.getMessage());
        Log.debug(describe() + ": " + e + ", trying again");
        try {
          Thread.sleep(config.getRetryPauseMillis());
        } catch (InterruptedException ie) {
          // An interrupt during the pause ends the request with the unchecked
          // RuntimeInterruptedException.
          throw new RuntimeInterruptedException(ie);
        }
      }
    }
  }

  private HttpResponse readResponse(HttpMethodBase method, URI target) {
    try {
      // A null stream (no body) leaves an empty byte array.
      InputStream in = method.getResponseBodyAsStream();
      byte[] bytes = new byte[0];
      if (in != null) {
        Header encoding = method.getResponseHeader("Content-Encoding");
        // Gzip is decoded whatever the compression option says, so the size counted below is the
        // decoded length.
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue().trim()))
          in = new GZIPInputStream(in);
        ProgressListener2 listener = progressListener;
        if (listener == null) {
          bytes = readAll(in);
        } else {
          // Passes the content length the method reports, which is -1 when the length is unknown.
          listener.setTotal(method.getResponseContentLength());
          bytes = readAll(in, listener, getEncoding());
        }
      }
      Map responseHeaders = Collections15.linkedHashMap();
      Header[] hs = method.getResponseHeaders();
      for (int i = 0; i < hs.length; i++)
        responseHeaders.put(hs[i].getName(), hs[i].getValue());
      String mimeType = null;
      String charset = null;
      Header ct = method.getResponseHeader("Content-Type");
      if (ct != null) {
        HeaderElement[] elements = ct.getElements();
        if (elements.length > 0) {
          // From "Text/HTML; charset=utf-8" the mime type becomes "text/html" and the charset
          // "utf-8"; an empty charset parameter leaves the charset null.
          mimeType = elements[0].getName().toLowerCase();
          NameValuePair cs = elements[0].getParameterByName("charset");
          if (cs != null && cs.getValue() != null && cs.getValue().length() > 0)
            charset = cs.getValue().trim();
        }
      }
      // Size and server time are recorded only when the provider is a JiraConnection.
      if (provider instanceof JiraConnection)
        noteReceived((JiraConnection) provider, bytes.length, method.getResponseHeader("Date"));
      // The address is the final hop's escaped form, not the requested url.
      return new HttpResponse(target.getEscapedURI(), method.getStatusCode(), method.getStatusText(), responseHeaders,
        mimeType, charset, getEncoding(), bytes);
    } catch (IOException e) {
      throw new AuthException("cannot read response: " + describe() + ": " + e, e, "Connection Problem",
        "Cannot read the response of JIRA server: " + e.getMessage());
    }
  }

  /**
   * Reads the body, telling the listener the text read so far after each chunk (decoded chunk by
   * chunk, so a character split between chunks may show as a replacement character).
   */
  private static byte[] readAll(InputStream in, ProgressListener2 listener, String charset) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StringBuilder text = new StringBuilder();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) >= 0) {
      out.write(buffer, 0, n);
      text.append(new String(buffer, 0, n, charset));
      listener.reportProgress(text);
    }
    return out.toByteArray();
  }

  /**
   * Counts the bytes received on the connection and keeps the server's clock from the Date header.
   */
  private static void noteReceived(JiraConnection connection, long bytes, Header date) {
    // Adds this response's decoded body length to the connection's running total.
    connection.addSize(bytes);
    if (date != null) {
      try {
        // DateUtil parses the header in HTTP date formats; an unparseable value is only logged,
        // and the server time is not set.
        connection.setServerTime(DateUtil.parseDate(date.getValue()).getTime());
      } catch (DateParseException e) {
        Log.debug("bad Date header " + date.getValue());
      }
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    // Reads to end of stream in 8 KB chunks and holds the whole body in memory.
    while ((n = in.read(buffer)) >= 0)
      out.write(buffer, 0, n);
    return out.toByteArray();
  }
}
