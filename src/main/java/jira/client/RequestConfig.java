package jira.client;

/**
 * Per-request limits: how many redirects are followed and how often a failed connection is tried
 * again.
 */
public class RequestConfig {
  /**
   * Example: at most 10 redirects and 2 retries, so up to 3 attempts with 1000 ms between them.
   */
  private static final RequestConfig DEFAULT = new RequestConfig(10, 2, 1000);

  private final int maxRedirects;
  private final int retries;
  private final long retryPauseMillis;

  /**
   * No range check; values are kept as given.
   */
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

  /**
   * Shared by the whole process and null until the provider sets them. Access goes through the
   * synchronized methods.
   */
  private static java.io.File cacheDir;
  private static ResourceService resources;

  /**
   * The directory where downloads are cached; the provider sets it when it starts.
   */
  public static synchronized void configureCache(java.io.File dir) {
    cacheDir = dir;
  }

  public static synchronized java.io.File getCacheDir() {
    return cacheDir;
  }

  /**
   * The texts that requests and pages use; the provider sets them when it starts.
   */
  public static synchronized void configureResources(ResourceService service) {
    resources = service;
  }

  public static synchronized ResourceService getResources() {
    return resources;
  }

  /**
   * Returns the same shared instance as defaultConfig.
   */
  public static RequestConfig defaults() {
    return defaultConfig();
  }
}
