package jira.client;

import com.almworks.items.api.DBAttribute;

/**
 * Uploads shared by the issue update and the workflow steps.
 */
public class CommonUploads {
  /**
   * Stored under its own attribute id; defaultUpload sends its value by user name.
   */
  public static final DBAttribute<Long> REPORTER = DBAttribute.create("jira:issue:reporter", Long.class);

  /**
   * The reporter, uploaded by user name like the assignee.
   */
  public static final StringIdUpload defaultUpload = StringIdUpload.create(REPORTER, UserAttributes.USER, IssueField.reporterUser);

  private CommonUploads() {
  }
}
