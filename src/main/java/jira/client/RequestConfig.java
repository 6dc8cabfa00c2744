package jira.client;

/**
 * Per-request limits: how many redirects are followed and how often a failed connection is tried
 * again.
 */
public class RequestConfig {
  private static final RequestConfig DEFAULT = new RequestConfig(10, 2, 1000);

  private final int maxRedirects;
  private final int retries;
  private final long retryPauseMillis;

  public RequestConfig(int maxRedirects, int retries, long retryPauseMillis) {
    this.maxRedirects = maxRedirects;
    this.retries = retries;
    this.retryPauseMillis = retryPauseMillis;
  }

  public static RequestConfig defaultConfig() {
    return DEFAULT;
  }

  public int getMaxRedirects() {
    return maxRedirects;
  }

  public int getRetries() {
    return retries;
  }

  public long getRetryPauseMillis() {
    return retryPauseMillis;
  }
}
