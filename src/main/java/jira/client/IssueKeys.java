/*
 * Parses an issue reference by matching a pattern and keeping its two groups, and builds browse
 * links from a base URL and an issue key. It also holds the column keys that name issue
 * attributes, the permission bit constants with a helper that packs six flags into a mask, and the
 * time tracking keys. Instances come only from parse. The base URL is derived from the first group
 * on the first request and then cached.
 */
package jira.client;

import java.net.MalformedURLException;
import java.util.regex.Matcher;

import org.almworks.util.Log;
import org.almworks.util.Util;

public class IssueKeys {
  private final String projectKey;
  private final String issueNumber;
  /**
   * Cache for getBaseUrl; it stays null until a normalization succeeds.
   */
  private String baseUrl;

  private IssueKeys(String projectKey, String issueNumber) {
    this.projectKey = projectKey;
    this.issueNumber = issueNumber;
  }

  public String getProjectKey() {
    return projectKey;
  }

  public String getBaseUrl() throws MalformedURLException {
    // A MalformedURLException leaves the cache null, so the next call tries to normalize again.
    if (baseUrl == null)
      baseUrl = FieldKeyUtil.normalizeServerUrl(projectKey);
    return baseUrl;
  }

  public String getIssueNumber() {
    return issueNumber;
  }

  public static IssueKeys parse(String fullKey) {
    fullKey = Util.NN(fullKey).trim();
    // After trimming, an empty string returns null without trying the pattern.
    if (fullKey.isEmpty())
      return null;
    Matcher matcher = IssueKeyPatterns.ISSUE_URL_PATTERN.matcher(fullKey);
    // find accepts a match anywhere in the text unless the pattern itself is anchored, so a key
    // inside longer text can still parse.
    if (!matcher.find())
      return null;
    return new IssueKeys(matcher.group(1), Util.upper(matcher.group(2)));
  }

  /**
   * Returns null both when parsing fails and when normalization throws, so callers cannot tell the
   * two cases apart.
   */
  public static String getIssueUrl(String s) {
    IssueKeys key = parse(s);
    try {
      return key != null ? key.getBaseUrl() : null;
    } catch (MalformedURLException e) {
      return null;
    }
  }

  public static String buildBrowseUrl(String normalizedBaseUrl, String issueKey) {
    // A null key or a key without a hyphen gives null; for example base B with key ABC-12 gives B
    // + "/browse/ABC-12", while key 12 gives null. The base is joined as given, which is why
    // callers pass a base that is already normalized.
    return issueKey != null && issueKey.contains("-") ? normalizedBaseUrl + "/browse/" + issueKey : null;
  }

  /**
   * Normalizes the base first; an invalid base is logged as a warning and gives null instead of an
   * exception.
   */
  public static String buildBrowseUrlNormalized(String baseUrl, String issueKey) {
    String normalizedBaseUrl;
    try {
      normalizedBaseUrl = FieldKeyUtil.normalizeServerUrl(baseUrl);
    } catch (MalformedURLException e) {
      Log.warn("Invalid issue URL: '" + baseUrl + "' " + issueKey);
      return null;
    }
    return buildBrowseUrl(normalizedBaseUrl, issueKey);
  }

  // Column keys of issue items, bound to the issue attributes in the "jira" namespace.
  public static final ColumnKey<Integer> ID = new ColumnKey<Integer>("issue:id", Integer.class);
  public static final ColumnKey<String> KEY = new ColumnKey<String>("issue:key", String.class);
  public static final ColumnKey<Long> PROJECT = new ColumnKey<Long>("issue:project", Long.class);
  public static final ColumnKey<Long> TYPE = new ColumnKey<Long>("issue:type", Long.class);
  public static final ColumnKey<Long> STATUS = new ColumnKey<Long>("issue:status", Long.class);
  public static final ColumnKey<Long> PRIORITY = new ColumnKey<Long>("issue:priority", Long.class);
  public static final ColumnKey<Long> RESOLUTION = new ColumnKey<Long>("issue:resolution", Long.class);
  public static final ColumnKey<Long> SECURITY = new ColumnKey<Long>("issue:securityLevel", Long.class);
  public static final ColumnKey<Long> ASSIGNEE = new ColumnKey<Long>("issue:assignee", Long.class);
  public static final ColumnKey<Long> REPORTER = new ColumnKey<Long>("issue:reporter", Long.class);
  public static final ColumnKey<java.util.List> VERSIONS = new ColumnKey<java.util.List>("issue:versions", java.util.List.class);
  public static final ColumnKey<java.util.List> FIX_VERSIONS = new ColumnKey<java.util.List>("issue:fixedVersions", java.util.List.class);
  public static final ColumnKey<java.util.List> COMPONENTS = new ColumnKey<java.util.List>("issue:components", java.util.List.class);
  public static final ColumnKey<String> SUMMARY = new ColumnKey<String>("issue:summary", String.class);
  public static final ColumnKey<String> DESCRIPTION = new ColumnKey<String>("issue:description", String.class);
  public static final ColumnKey<String> ENVIRONMENT = new ColumnKey<String>("issue:environment", String.class);
  public static final ColumnKey<String> UPDATED_STRING = new ColumnKey<String>("issue:updatedString", String.class);
  public static final ColumnKey<java.util.Date> CREATED = new ColumnKey<java.util.Date>("issue:created", java.util.Date.class);
  public static final ColumnKey<java.util.Date> UPDATED = new ColumnKey<java.util.Date>("issue:updated", java.util.Date.class);
  public static final ColumnKey<java.util.Date> RESOLVED = new ColumnKey<java.util.Date>("issue:resolved", java.util.Date.class);
  /** The due date as a day index. */
  public static final ColumnKey<Integer> DUE = new ColumnKey<Integer>("issue:dueDay", Integer.class);
  public static final ColumnKey<Integer> VOTES = new ColumnKey<Integer>("issue:voteCount", Integer.class);
  public static final ColumnKey<Boolean> VOTED = new ColumnKey<Boolean>("issue:voted", Boolean.class);
  /** User items; the watcher set is IssueAttributes.WATCHERS, which the change checks read. */
  public static final ColumnKey<java.util.List> VOTERS = new ColumnKey<java.util.List>("issue:voters", java.util.List.class);
  public static final ColumnKey<java.util.Set> WATCHERS = new ColumnKey<java.util.Set>("issue:watcherUsers", java.util.Set.class);
  public static final ColumnKey<Boolean> WATCHING = new ColumnKey<Boolean>("issue:watching", Boolean.class);
  public static final ColumnKey<Integer> WATCHERS_COUNT = new ColumnKey<Integer>("issue:watchersCount", Integer.class);
  /** The current user's permissions on the issue, see permissionMask. */
  public static final ColumnKey<Integer> PERMISSIONS = new ColumnKey<Integer>("issue:permissions", Integer.class);

  /**
   * Each constant is one bit whose position matches an argument of permissionMask: CAN_VOTE is bit
   * 0 and CAN_DELETE_ALL_COMMENTS is bit 5, so test a permission with (mask & CAN_VOTE) != 0.
   */
  public static final int CAN_VOTE = 1;
  public static final int CAN_EDIT_WATCHERS = 2;
  public static final int CAN_EDIT_OWN_COMMENTS = 4;
  public static final int CAN_EDIT_ALL_COMMENTS = 8;
  public static final int CAN_DELETE_OWN_COMMENTS = 16;
  public static final int CAN_DELETE_ALL_COMMENTS = 32;

  /**
   * One bit per permission, in the order of the arguments; only Boolean.TRUE sets a bit.
   */
  public static int permissionMask(Object canVote, Object canEditWatchers, Object canEditOwnComments,
    Object canEditAllComments, Object canDeleteOwnComments, Object canDeleteAllComments)
  {
    // The array order must match the CAN_ constants, because bit i comes from position i.
    Object[] flags = {canVote, canEditWatchers, canEditOwnComments, canEditAllComments, canDeleteOwnComments, canDeleteAllComments};
    int mask = 0;
    for (int i = 0; i < flags.length; i++)
      if (Boolean.TRUE.equals(flags[i]))
        mask |= 1 << i;
    return mask;
  }

  /** The issue's time tracking, in seconds. */
  public static final ColumnKey<Integer> ORIGINAL_ESTIMATE = new ColumnKey<Integer>("issue:originalEstimate", Integer.class);
  public static final ColumnKey<Integer> REMAINING_ESTIMATE = new ColumnKey<Integer>("issue:remainingEstimate", Integer.class);
  public static final ColumnKey<Integer> TIME_SPENT = new ColumnKey<Integer>("issue:timeSpent", Integer.class);

  /** Marks the issues of a sync event that the sync wrote (see ChangeEvent.getItems). */
  public static final org.almworks.util.TypedKey SYNCED = org.almworks.util.TypedKey.create("issue/synced");

  /** The parent issue of a sub-task. */
  public static final ColumnKey<Long> PARENT = new ColumnKey<Long>("issue:parent", Long.class);

  /**
   * The key under which a loaded issue shows its project.
   */
  public static ColumnKey<Long> project(ActionContext context) {
    // Returns the fixed PROJECT key whatever context is passed.
    return PROJECT;
  }

  /**
   * The key under which a loaded issue shows its issue type.
   */
  public static ColumnKey<Long> issueType(ActionContext context) {
    // Likewise returns the fixed TYPE key for every context.
    return TYPE;
  }
}
