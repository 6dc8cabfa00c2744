package jira.client;

/**
 * The server answered with a status the request does not accept; the body is kept for callers
 * that read the server's explanation.
 */
public class HttpStatusException extends AuthException {
  private final int statusCode;
  private final String body;

  public HttpStatusException(int statusCode, String statusText, String url, String body) {
    // This passes the technical message, the short title and the user text. A null status text is
    // left out of the user text but shows as "null" in the technical message.
    super("HTTP " + statusCode + " " + statusText + " [" + url + "]", "HTTP Error " + statusCode,
      "JIRA server returned HTTP error " + statusCode + (statusText == null ? "" : " (" + statusText + ")") + " for " + url);
    this.statusCode = statusCode;
    this.body = body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getBody() {
    return body == null ? "" : body;
  }

  @Override
  public boolean isRetryable() {
    // Only 5xx answers are retried; 4xx and other codes are final.
    return statusCode >= 500;
  }
}
