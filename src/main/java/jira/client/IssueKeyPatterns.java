package jira.client;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Regular expressions for JIRA project keys ("ABC"), issue keys ("ABC-123") and issue addresses
 * ("http://host/jira/browse/ABC-123").
 */
public class IssueKeyPatterns {
  public static final String PROJECT_KEY_REGEX = "[A-Z][A-Z0-9_]*";

  /**
   * A project key as a regular expression (IssueKeyLinker names it so).
   */
  public static final String PROJECT_KEY = PROJECT_KEY_REGEX;

  public static final String KEY_REGEX = PROJECT_KEY_REGEX + "\\-[0-9]+";

  /**
   * Group 1 captures the project part for extractProjectKey. The pattern is case-sensitive, so
   * "abc-123" is no issue key here, although ISSUE_URL_PATTERN accepts it.
   */
  private static final Pattern KEY_PATTERN = Pattern.compile("(" + PROJECT_KEY_REGEX + ")\\-[0-9]+");

  /**
   * Group 1 is the server address before "/browse/", group 2 the issue key, in any letter case.
   */
  public static final Pattern ISSUE_URL_PATTERN =
    Pattern.compile("(\\S+?)/browse/(" + KEY_REGEX + ")(?![A-Za-z0-9_\\-])", Pattern.CASE_INSENSITIVE);

  private IssueKeyPatterns() {
  }

  public static boolean isIssueKey(String text) {
    // matches() needs the whole text to be a key, so "ABC-123 " and "xyz ABC-1" fail. Null is
    // never a key.
    return text != null && KEY_PATTERN.matcher(text).matches();
  }

  /**
   * The project part of an issue key ("ABC" of "ABC-123"), or null when the text is no issue key.
   */
  public static String extractProjectKey(String issueKey) {
    if (issueKey == null)
      return null;
    Matcher m = KEY_PATTERN.matcher(issueKey);
    return m.matches() ? m.group(1) : null;
  }

  /**
   * Fails when a key read from a server page is no issue key.
   */
  public static void checkKey(String key) {
    // String.valueOf lets a null key still appear in the message, as "null".
    if (!isIssueKey(key))
      throw new XmlResponseException(String.valueOf(key), "not an issue key");
  }

  /**
   * The key regular expression, as AbstractJiraClient builds its browse pattern from it.
   */
  public static final String KEY_PATTERN_STRING = KEY_REGEX;
}
