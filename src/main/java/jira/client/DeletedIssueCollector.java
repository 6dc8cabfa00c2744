/*
 * Collects issue keys the server reported as missing and turns each into an IssueData marked
 * deleted. Keys arrive through addKey or through the KeySink callback invoke, which casts its
 * argument to String. buildDeletions then yields one deletion record per collected key, in arrival
 * order, and logs a warning for each.
 */
package jira.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.Log;

class DeletedIssueCollector implements KeySink {
  private final List keys;

  DeletedIssueCollector() {
    this.keys = Collections15.arrayList();;
  }

  public void addKey(String key) {
    keys.add(key);
  }

  public List buildDeletions() {
    // With no keys it returns a shared empty list, so callers must not add to the result.
    if (keys.isEmpty())
      return Collections.emptyList();

    ArrayList deletions = Collections15.arrayList();
    for (Iterator it = keys.iterator(); it.hasNext();) {
      String key = (String) it.next();
      IssueData issue = new IssueData(IssueOrigin.REQUEST_MISSING_ISSUE_DELETION);
      issue.setValue(IssueField.key, key);
      issue.setValue(IssueField.deleted, Boolean.TRUE);
      deletions.add(issue);
      Log.warn("RMID: deleting issue " + key + " because it's not found on server");
    }
    return deletions;
  }

  @Override
  public void invoke(Object object) {
    addKey((String) object);
  }
}
