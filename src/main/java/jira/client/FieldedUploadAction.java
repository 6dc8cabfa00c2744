/*
 * An upload action that can also validate the issue's field values against an environment.
 */
package jira.client;

public interface FieldedUploadAction extends UploadAction {
  boolean validateFields(IssueEnvironment env, IssueFields issue, boolean viewByFill);
}
