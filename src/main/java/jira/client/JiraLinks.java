package jira.client;

/**
 * Server URLs of things the connector shows.
 */
public class JiraLinks {
  /**
   * The download URL of the attachment with the server id; null without a base URL.
   */
  public static String getAttachmentUrl(JiraContext context, long attachmentId) {
    String baseUrl = context == null ? null : context.getBaseUrl();
    // Example: base B and id 42 give B + "/secure/attachment/42". The base is used exactly as
    // stored.
    return baseUrl == null ? null : baseUrl + "/secure/attachment/" + attachmentId;
  }
}
