package jira.client;

import java.net.MalformedURLException;
import java.util.regex.Matcher;

import org.almworks.util.Log;
import org.almworks.util.Util;

public class IssueKeys {
  private final String projectKey;
  private final String issueNumber;
  private String baseUrl;

  private IssueKeys(String projectKey, String issueNumber) {
    this.projectKey = projectKey;
    this.issueNumber = issueNumber;
  }

  public String getProjectKey() {
    return projectKey;
  }

  public String getBaseUrl() throws MalformedURLException {
    // Computed on first call and then cached. Without synchronization, concurrent callers may each
    // compute it.
    if (baseUrl == null)
      baseUrl = FieldKeyUtil.normalizeServerUrl(projectKey);
    return baseUrl;
  }

  public String getIssueNumber() {
    return issueNumber;
  }

  public static IssueKeys parse(String fullKey) {
    // Null and blank input return null rather than throwing.
    fullKey = Util.NN(fullKey).trim();
    if (fullKey.isEmpty())
      return null;
    // find() rather than matches(), so the key may sit inside longer text.
    Matcher matcher = IssueKeyPatterns.ISSUE_URL_PATTERN.matcher(fullKey);
    if (!matcher.find())
      return null;
    // Only the issue number is upper-cased; the first group is kept as matched.
    return new IssueKeys(matcher.group(1), Util.upper(matcher.group(2)));
  }

  public static String getIssueUrl(String s) {
    IssueKeys key = parse(s);
    try {
      // A malformed URL yields null, just as unparsable input does.
      return key != null ? key.getBaseUrl() : null;
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static String buildBrowseUrl(String normalizedBaseUrl, String issueKey) {
    return issueKey != null && issueKey.contains("-") ? normalizedBaseUrl + "/browse/" + issueKey : null;
  }

  public static String buildBrowseUrlNormalized(String baseUrl, String issueKey) {
    String normalizedBaseUrl;
    try {
      normalizedBaseUrl = FieldKeyUtil.normalizeServerUrl(baseUrl);
    } catch (MalformedURLException e) {
      // Logs the failure and returns null instead of propagating the exception.
      Log.warn("Invalid issue URL: '" + baseUrl + "' " + issueKey);
      return null;
    }
    return buildBrowseUrl(normalizedBaseUrl, issueKey);
  }
}
