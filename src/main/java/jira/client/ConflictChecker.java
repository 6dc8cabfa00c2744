package jira.client;

import com.almworks.items.api.DBAttribute;

import java.util.List;

/**
 * Base of the checks that the server issue is still as the upload expects: the hooks of
 * UploadRequiredMethod under the names the checkers give them. matchesServer answers whether the
 * server state is the expected one.
 */
public abstract class ConflictChecker extends UploadRequiredMethod {
  protected ConflictChecker(List requiredFields, DBAttribute attribute) {
    super(requiredFields, attribute);
  }

  /**
   * Final bridges: each one passes straight to the abstract hook beside it, which subclasses
   * implement instead. Here both items are wrapped as ItemVersion first.
   */
  protected final boolean computeUploadState(Item localItem, Item currentItem, ActionStateSink sink) {
    return storeExpected(ItemVersion.of(localItem), ItemVersion.of(currentItem), sink);
  }

  protected abstract boolean storeExpected(ItemVersion used, ItemVersion server, ActionStateSink out);

  /**
   * expectedIssue reaches matchesServer unchanged as findCurrentVersion.
   */
  protected final boolean matchesExpected(IssueEnvironment env, IssueData issueData, boolean expectedIssue) {
    return matchesServer(env, issueData, expectedIssue);
  }

  protected abstract boolean matchesServer(IssueEnvironment env, IssueData server, boolean findCurrentVersion);

  public final boolean checkFields(IssueEnvironment env, IssueFields fields) {
    return isUploadAllowed(env, fields);
  }

  public abstract boolean isUploadAllowed(IssueEnvironment env, IssueFields fields);

  protected final void updateFields(IssueFields fields, IssueData data, IssueEnvironment env) {
    restore(fields, data, env);
  }

  protected abstract void restore(IssueFields fields, IssueData issue, IssueEnvironment env);
}
