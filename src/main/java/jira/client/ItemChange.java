package jira.client;

import java.util.Collections;
import java.util.List;

import org.almworks.util.Collections15;

/**
 * The upload actions of an issue that are still not uploaded, by name, kept in the issue context
 * for a later attempt. It sends nothing itself.
 */
public class ItemChange implements UploadStep {
  private final List names = Collections15.arrayList();

  public ItemChange(Iterable names) {
    // The names are copied, so later changes to the source do not show, and getNames is read-only.
    for (Object name : names)
      this.names.add(name);
  }

  public List getNames() {
    return Collections.unmodifiableList(names);
  }

  public boolean checkIssue(IssueData issue, IssueContext2 issueContext) {
    // Accepts every issue.
    return true;
  }

  public boolean perform(SyncHelper sync, IssueContext2 context) {
    // Marks the step done and returns false without sending anything. The names stay only for a
    // later attempt.
    sync.done();
    return false;
  }

  public void applyResult(IssueContext2 context, ItemRef item) {
  }

  public String toString() {
    return "pending " + names;
  }
}
