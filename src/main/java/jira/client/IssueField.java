/*
 * Defines the fixed set of typed keys under which IssueData stores an issue's values; the private
 * constructor means these constants are the only instances. Many fields come in pairs of a display
 * name and a numeric id, and estimates and time spent come as text and as seconds. The LIST_ keys
 * hold lists that IssueData's add methods fill with value objects, while the id lists are what
 * IssueDataBuilder.setListField turns into key groups. IssueOrigin and IssueFieldSets group these
 * keys to say which ones a given request returns.
 */
package jira.client;

import java.util.Date;
import java.util.List;
import java.util.Locale;

public class IssueField extends ConfigKey {
  /**
   * Package-private; IssueData stores the origin's integer code under it, and copyFrom merges it
   * instead of copying it.
   */
  static final IssueField origin = define("ALMWORKS_ORIGIN", Integer.class);
  public static final IssueField projectKey = define("PROJECT_KEY", String.class);
  public static final IssueField projectId = define("PROJECT_ID", Integer.class);
  public static final IssueField summary = define("SUMMARY", String.class);
  public static final IssueField description = define("DESCRIPTION", String.class);
  public static final IssueField environment = define("ENVIRONMENT", String.class);
  public static final IssueField key = define("KEY", String.class);
  public static final IssueField keyId = define("KEY_ID", Integer.class);
  public static final IssueField type = define("TYPE", String.class);
  public static final IssueField typeId = define("TYPE_ID", Integer.class);
  /**
   * The parent issue's key and id; Issue.hasParentInfo and getParent read these two.
   */
  public static final IssueField parent = define("PARENT", String.class);
  public static final IssueField parentId = define("PARENT_ID", Integer.class);
  public static final IssueField priority = define("PRIORITY", String.class);
  public static final IssueField priorityId = define("PRIORITY_ID", Integer.class);
  public static final IssueField status = define("STATUS", String.class);
  public static final IssueField statusId = define("STATUS_ID", Integer.class);
  public static final IssueField resolution = define("RESOLUTION", String.class);
  public static final IssueField resolutionId = define("RESOLUTION_ID", Integer.class);
  public static final IssueField assignee = define("ASSIGNEE", String.class);
  public static final IssueField assigneeUser = define("ASSIGNEE_USER", String.class);
  public static final IssueField reporter = define("REPORTER", String.class);
  public static final IssueField reporterUser = define("REPORTER_USER", String.class);
  /**
   * Date-valued fields; UPDATED_STRING also keeps the update time as text.
   */
  public static final IssueField created = define("CREATED", Date.class);
  public static final IssueField updated = define("UPDATED", Date.class);
  public static final IssueField updatedString = define("UPDATED_STRING", String.class);
  public static final IssueField resolved = define("RESOLVED", Date.class);
  public static final IssueField due = define("DUE", Date.class);
  public static final IssueField votes = define("VOTES", Integer.class);
  public static final IssueField estimate = define("ESTIMATE", String.class);
  /**
   * Each estimate or time value appears twice, as text and as an integer count of seconds.
   */
  public static final IssueField estimateSeconds = define("ESTIMATE_SECONDS", Integer.class);
  public static final IssueField originalEstimate = define("ORIGINAL_ESTIMATE", String.class);
  public static final IssueField originalEstimateSeconds = define("ORIGINAL_ESTIMATE_SECONDS", Integer.class);
  public static final IssueField timeSpent = define("TIMESPENT", String.class);
  public static final IssueField timeSpentSeconds = define("TIMESPENT_SECONDS", Integer.class);
  /**
   * The same instance as estimateSeconds, so both names read and write one entry.
   */
  public static final IssueField estimateSecondsAlias = estimateSeconds;

  public static final IssueField versions = define("LIST_VERSIONS", List.class);
  public static final IssueField fixedVersions = define("LIST_FIXED_VERSION", List.class);
  public static final IssueField components = define("LIST_COMPONENTS", List.class);
  /**
   * comments, links, customFieldValues, attachments and subtasks are filled by the matching
   * IssueData add methods.
   */
  public static final IssueField comments = define("LIST_COMMENTS", List.class);
  public static final IssueField links = define("LIST_LINKS", List.class);
  public static final IssueField customFieldValues = define("LIST_CUSTOM_FIELD_VALUES", List.class);
  public static final IssueField attachments = define("LIST_ATTACHMENTS", List.class);
  public static final IssueField subtasks = define("LIST_SUBTASKS", List.class);

  /**
   * Lists of ids; IssueDataBuilder.setListField accepts only these three list fields.
   */
  public static final IssueField versionIds = define("LIST_VERSION_IDS", List.class);
  public static final IssueField fixedVersionIds = define("LIST_FIXED_VERSION_IDS", List.class);
  public static final IssueField componentIds = define("LIST_COMPONENT_IDS", List.class);

  public static final IssueField security = define("SECURITY", String.class);
  public static final IssueField securityId = define("SECURITY_ID", Integer.class);

  /**
   * Listed together with the key by IssueOrigin.REQUEST_MISSING_ISSUE_DELETION.
   */
  public static final IssueField deleted = define("DELETED", Boolean.class);

  /**
   * These fields, down to the comment permissions, all belong to IssueFieldSets.detailFields.
   */
  public static final IssueField voted = define("VOTED", Boolean.class);
  public static final IssueField voters = define("LIST_VOTERS", List.class);
  public static final IssueField watchersCount = define("WATCHERS_COUNT", Integer.class);
  public static final IssueField watching = define("WATCHING", Boolean.class);
  public static final IssueField watchers = define("LIST_WATCHERS", List.class);
  public static final IssueField canEditWatchers = define("CAN_EDIT_WATCHERS", Boolean.class);
  public static final IssueField canVote = define("CAN_VOTE", Boolean.class);

  public static final IssueField canEditOwnComments = define("CAN_EDIT_OWN_COMMENTS", Boolean.class);
  public static final IssueField canEditAllComments = define("CAN_EDIT_ALL_COMMENTS", Boolean.class);
  public static final IssueField canDeleteOwnComments = define("CAN_DELETE_OWN_COMMENTS", Boolean.class);
  public static final IssueField canDeleteAllComments = define("CAN_DELETE_ALL_COMMENTS", Boolean.class);

  public static final IssueField locale = define("LOCALE", Locale.class);

  private IssueField(String key, Class valueClass) {
    super(key, valueClass);
  }

  /**
   * The single factory used by every constant above.
   */
  private static IssueField define(String key, Class valueClass) {
    return new IssueField(key, valueClass);
  }
}
