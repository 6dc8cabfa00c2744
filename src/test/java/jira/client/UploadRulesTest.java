/*
 * Tests three upload rules on a small database. The first is the time conflict check between local
 * and server update times. The second is a change tracker that compares a reference by the id and
 * name of the item it points to. The third is the vote updater's choice of action state. Sink
 * records enabled flags and typed values in maps so that each check can read them back.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBPriority;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;
import com.almworks.items.api.ReadTransaction;

import java.util.Date;
import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.junit.Test;

import static org.junit.Assert.*;

public class UploadRulesTest {
  /**
   * REF points to another item, and the tracker reads that item's ID and NAME.
   */
  private static final DBAttribute<Long> REF = DBAttribute.create("test:ref", Long.class);
  private static final DBAttribute<Long> ID = DBAttribute.create("test:id", Long.class);
  private static final DBAttribute<String> NAME = DBAttribute.create("test:name", String.class);

  private static class Sink implements ActionStateSink {
    final Map<UploadAction, Boolean> enabled = Collections15.hashMap();
    final Map values = Collections15.hashMap();

    public void setActionEnabled(UploadAction action, boolean on) {
      enabled.put(action, on);
    }

    public void putValue(TypedKey key, Object value) {
      // The key stores itself into the raw map, which is later passed to SimpleIssueEnvironment.
      key.putTo(values, value);
    }
  }

  private static DBReader reader(Database db) {
    // Returns the reader passed to a foreground read transaction, and the tests build item
    // versions with it afterward.
    return db.read(DBPriority.FOREGROUND, new ReadTransaction<DBReader>() {
      public DBReader transaction(DBReader reader) {
        return reader;
      }
    }).getResult();
  }

  @Test
  public void updateTimeWithinToleranceOrExactlyOneHourIsNoConflict() {
    Date local = new Date(1000000000L);
    // A one-second difference and an exact one-hour difference are no conflict, while ten minutes
    // is a conflict.
    assertFalse(IssueConflictChecker.isTimeConflict(local, new Date(local.getTime() + 1000), "A-1"));
    assertFalse(IssueConflictChecker.isTimeConflict(local, new Date(local.getTime() + 3600000L), "A-1"));
    assertTrue(IssueConflictChecker.isTimeConflict(local, new Date(local.getTime() + 600000L), "A-1"));
  }

  @Test
  public void changeTrackerReportsDifferentReferencesAsChange() {
    Database db = new Database();
    long v1 = db.createItem();
    long v2 = db.createItem();
    db.setValue(v1, ID, 10L);
    db.setValue(v1, NAME, "1.0");
    db.setValue(v2, ID, 20L);
    db.setValue(v2, NAME, "2.0");
    long local = db.createItem();
    long server = db.createItem();
    db.setValue(local, REF, v2);
    db.setValue(server, REF, v1);
    DBReader r = reader(db);
    ChangeTracker tracker = ChangeTracker.create("ref", ID, NAME);
    Sink sink = new Sink();
    // Local points to v2 and server to v1, so storeChange reports a change, with v1's id and name
    // as the original and v2's as the change.
    assertTrue(tracker.storeChange(REF, new ItemVersion(r, local), new ItemVersion(r, server), sink));
    SimpleIssueEnvironment env = new SimpleIssueEnvironment(null, sink.values, 0, null);
    assertEquals(DateRange.of(10L, "1.0"), tracker.getOriginal(env));
    assertEquals(DateRange.of(20L, "2.0"), tracker.getChange(env));

    db.setValue(local, REF, v1);
    sink = new Sink();
    // Once both sides point to v1 there is no change, and the original and change read back equal.
    assertFalse(tracker.storeChange(REF, new ItemVersion(r, local), new ItemVersion(r, server), sink));
    env = new SimpleIssueEnvironment(null, sink.values, 0, null);
    assertEquals(tracker.getOriginal(env), tracker.getChange(env));
  }

  @Test
  public void localVoteIsDetectedAndUnchangedVoteIsNot() {
    Database db = new Database();
    long local = db.createItem();
    long server = db.createItem();
    db.setValue(local, IssueAttributes.VOTED, true);
    DBReader r = reader(db);
    Sink sink = new Sink();
    VoteToggle.updater.update(new ItemVersion(r, local), new ItemVersion(r, server), sink);
    // Local has voted while the server item has no vote, so the VOTED action is enabled.
    assertEquals(Boolean.TRUE, sink.enabled.get(VoteToggle.VOTED));

    db.setValue(server, IssueAttributes.VOTED, true);
    sink = new Sink();
    VoteToggle.updater.update(new ItemVersion(r, local), new ItemVersion(r, server), sink);
    // With both sides voted, the UNCHANGED action is recorded as disabled.
    assertEquals(Boolean.FALSE, sink.enabled.get(VoteToggle.UNCHANGED));
  }
}
