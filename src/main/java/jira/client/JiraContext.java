package jira.client;

import org.almworks.util.TypedKey;

/**
 * The connector's context object, found among the host's services under ROLE.
 */
public class JiraContext {
  public static final TypedKey<JiraContext> ROLE = TypedKey.create("jiraContext", JiraContext.class);

  /**
   * The field is volatile so a URL set on one thread is seen by readers on other threads without a
   * lock.
   */
  private volatile String baseUrl;

  /**
   * The server's base URL, or null when not known.
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }
}
