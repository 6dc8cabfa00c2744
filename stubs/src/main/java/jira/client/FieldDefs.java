// Stand-in for the host application's layout framework: the standard issue fields of a layout, by name.
package jira.client;

public class FieldDefs {
  public static final String KEY = "key";
  public static final String SUMMARY = "summary";
  public static final String PARENT = "parent";
  public static final String STATUS = "status";
  public static final String PRIORITY = "priority";
  public static final String RESOLUTION = "resolution";
  public static final String TYPE = "type";
  public static final String ASSIGNEE = "assignee";
  public static final String REPORTER = "reporter";
  public static final String WATCHERS = "watchers";
  public static final String CREATED = "created";
  public static final String UPDATED = "updated";
  public static final String RESOLVED = "resolved";
  public static final String AFFECTS_VERSIONS = "affectsVersions";
  public static final String FIX_VERSIONS = "fixVersions";
  public static final String COMPONENTS = "components";
  public static final String ENVIRONMENT = "environment";
  public static final String LABELS = "labels";
  public static final String ORIGINAL_ESTIMATE = "originalEstimate";
  public static final String REMAINING_ESTIMATE = "remainingEstimate";
  public static final String TIME_SPENT = "timeSpent";
  public static final String VOTES = "votes";
  public static final String PROJECT = "project";
  public static final String ISSUE_TYPE = "issueType";

  private FieldDefs() {
  }
}
