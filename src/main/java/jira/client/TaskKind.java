/*
 * Lists the kinds of request an IssueTask can carry. copyValues returns a separate array the
 * caller may change, and parseKind throws IllegalArgumentException for an unknown name.
 */
package jira.client;

public enum TaskKind {
  FIND_ISSUES,
  COUNT_ISSUES,
  LOAD_METADATA,
  ASSIGN_ISSUE,
  GET_ISSUES,
  GET_QUERY_URL,
  GET_ATTACHMENTS,
  GET_MISC_HTTP_LOADER,
  LOAD_ISSUE_WORKFLOW,
  LOAD_ISSUE_FIELDS_FOR_EDIT,
  GET_ISSUES_SOAP,
  GET_DATE_FORMATS,
  UPLOAD_ATTACHMENTS,
  SOAP_TEST,
  REMOVE_LINK,
  LOAD_WORKLOGS_WITH_PERMISSIONS,
  PEEK_AT_ISSUE_PAGES;

  public static TaskKind[] copyValues() {
    TaskKind[] values = values();
    return values.clone();
  }

  public static TaskKind parseKind(String name) {
    return Enum.valueOf(TaskKind.class, name);
  }
}
