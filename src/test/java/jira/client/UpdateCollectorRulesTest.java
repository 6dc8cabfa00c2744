/*
 * Stores two issues in one transaction, commits it through a collector, and checks the events and
 * pending changes it records. A second transaction on the same connection then gives an existing
 * key to a new issue id, and the collector must flag the earlier holder as an issue to reload.
 */
package jira.client;

import static org.junit.Assert.*;

import java.util.Collection;
import java.util.List;

import com.almworks.items.api.DBResult;
import com.almworks.items.api.Database;

import org.junit.Test;

/**
 * The sync write's collector: each written item is an event under the write's ICN, and issues whose
 * stored key is doubtful are the ones to reload.
 */
public class UpdateCollectorRulesTest {
  /**
   * Builds an XML-origin issue with the given id and key and a summary made from the id, and calls
   * getList on each list field.
   */
  static IssueData issue(int id, String key) {
    IssueData issue = new IssueData(IssueOrigin.XML);
    issue.setValue(IssueField.keyId, Integer.valueOf(id));
    issue.setValue(IssueField.key, key);
    issue.setValue(IssueField.summary, "Issue " + id);
    IssueField[] lists = {IssueField.versions, IssueField.fixedVersions, IssueField.components, IssueField.comments,
      IssueField.links, IssueField.customFieldValues, IssueField.attachments, IssueField.subtasks};
    for (IssueField list : lists)
      issue.getList(list);
    return issue;
  }

  @Test
  public void writtenItemsAreReportedAndAKeyHeldTwiceIsSuspicious() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    Item first = UpdateBatch.store(tr, issue(10, "DEMO-1"), null);
    Item second = UpdateBatch.store(tr, issue(11, "DEMO-2"), null);
    PendingChanges pending = new PendingChanges();
    UpdateCollector collector = new PendingChangesCollector(tr, pending, null);
    DBResult res = db.write(collector);
    List<ItemEvent> events = collector.getTarget().getEvents();
    // There is at least one event for each stored issue, and every event carries the commit ICN
    // from the write result and is finished.
    assertTrue(events.size() >= 2);
    for (ItemEvent e : events) {
      assertEquals(res.getCommitIcn(), e.getIcn());
      assertTrue(e.isFinished());
    }
    assertTrue(pending.hasChange(first.getId()));
    assertTrue(pending.hasChange(second.getId()));
    // With two distinct keys nothing is doubtful, and the collector returns null rather than an
    // empty collection.
    assertNull(collector.getSuspiciousIssues());

    // DEMO-1 moved: another issue now holds its key
    Transaction next = new Transaction(db, tr.getConnectionItem());
    UpdateBatch.store(next, issue(12, "DEMO-1"), null);
    UpdateCollector again = new UpdateCollector(next, null);
    db.write(again);
    Collection<IssueData> suspicious = again.getSuspiciousIssues();
    // Exactly one doubtful issue comes back, and it carries the key that clashed.
    assertEquals(1, suspicious.size());
    assertEquals("DEMO-1", suspicious.iterator().next().getValue(IssueField.key));
  }
}
