/*
 * Detects a conflict by comparing the issue update time saved during preparation with the one the
 * server reports. storeExpected saves the server version's UPDATED value under a key.
 * matchesServer reads that value back and asks IssueConflictChecker whether the two times
 * conflict. The checker never allows an upload of its own and restores nothing.
 */
package jira.client;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import org.almworks.util.TypedKey;

public class UpdateTimeConflictChecker extends ConflictChecker {
  /**
   * Key under which storeExpected keeps the server's update time until matchesServer reads it.
   */
  private final TypedKey<Date> expectedTime = TypedKey.create("updateTime/expected");

  public UpdateTimeConflictChecker() {
    super(null, IssueAttributes.UPDATED);
  }

  @Override
  protected boolean storeExpected(ItemVersion used, ItemVersion server, ActionStateSink out) {
    out.putValue(expectedTime, server.get(IssueAttributes.UPDATED));
    return true;
  }

  @Override
  protected boolean matchesServer(IssueEnvironment env, IssueData server, boolean findCurrentVersion) {
    if (!findCurrentVersion) {
      // After a successful upload the server's update time is a new one, so it is not compared.
      return true;
    }
    Date serverTime = (Date) server.getValue(IssueField.updated);
    Date expected = (Date) env.getValue(expectedTime);
    // Missing data counts as a match.
    if (serverTime == null || expected == null) {
      DebugLog.warn("Cannot detect conflict due to missing data: server date", serverTime, "expected", expected);
      return true;
    }
    String key = (String) server.getValue(IssueField.key);
    boolean conflict = IssueConflictChecker.isTimeConflict(expected, serverTime, key);
    // A time conflict does not match.
    return !conflict;
  }

  @Override
  public boolean isUploadAllowed(IssueEnvironment env, IssueFields fields) {
    return false;
  }

  @Override
  protected void restore(IssueFields fields, IssueData issue, IssueEnvironment env) {
    // nothing to be done
  }

  @Override
  public Collection getFieldIds() {
    return Collections.singleton(IssueField.updated);
  }

  @Override
  public String getName() {
    return "update time";
  }

  @Override
  public String toString() {
    return "Update time conflict checker";
  }
}
