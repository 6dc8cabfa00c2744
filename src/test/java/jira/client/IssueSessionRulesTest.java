/*
 * Stores an issue, marks a local summary change, then opens a session and stores a server copy
 * with a different summary. The session reports one conflict before the commit. After the commit,
 * the item keeps Mine and the CONFLICT state, and its server version holds Theirs. That version's
 * own server version is the earlier stored state, whose summary is Issue 10.
 */
package jira.client;

import static org.junit.Assert.*;

import java.util.Locale;
import java.util.TimeZone;

import com.almworks.items.api.Database;

import org.junit.Test;

/**
 * A sync session over a locally changed issue: conflicts are known before the commit, which keeps the
 * local change and the received values as the server version.
 */
public class IssueSessionRulesTest {
  @Test
  public void sessionListsTheConflictAndItsCommitKeepsTheLocalValue() {
    Database db = new Database();
    Transaction tr = new Transaction(db, db.createItem());
    Item stored = UpdateBatch.store(tr, UpdateCollectorRulesTest.issue(10, "DEMO-1"), null);
    Item local = tr.item(stored.getId());
    local.markLocalChange();
    local.setValue(IssueAttributes.SUMMARY, "Mine");
    IssueWriter writer = new IssueWriter(db, tr.getConnectionItem(), Locale.US, TimeZone.getDefault());
    IssueSession session = IssueSyncHelper.openSession(writer, null);
    IssueData theirs = UpdateCollectorRulesTest.issue(10, "DEMO-1");
    theirs.setValue(IssueField.summary, "Theirs");
    IssueSyncHelper.storeIssue(writer, theirs, SyncFieldBindings.create());
    assertEquals(1, session.getConflicts().size());
    session.commit();
    assertEquals("Mine", local.getValue(IssueAttributes.SUMMARY));
    assertEquals(SyncState.CONFLICT, local.getSyncState());
    long server = local.getValue(ItemSnapshot.SERVER_VERSION);
    assertEquals("Theirs", db.getValue(server, IssueAttributes.SUMMARY));
    assertEquals("Issue 10", db.getValue(db.getValue(server, ItemSnapshot.SERVER_VERSION), IssueAttributes.SUMMARY));
  }
}
