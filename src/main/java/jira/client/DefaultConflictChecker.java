/*
 * Checks the priority field with pair-upload settings, and counts the server as matching only when
 * the base check passes and a pair can be obtained from the environment.
 */
package jira.client;

class DefaultConflictChecker extends PairUpload {
  DefaultConflictChecker() {
    super(IssueAttributes.PRIORITY, PriorityAttributes.TEXT, PriorityAttributes.SORT, IssueField.priorityId, IssueField.priority, UploadMethod.UPDATE_LIST, true);
  }

  @Override
  protected boolean matchesServer(IssueEnvironment env, IssueData server, boolean validate) {
    if (!super.matchesServer(env, server, validate)) return false;
    Object pair = getPair(env, validate);
    return (pair != null);
  }
}
