/*
 * Checks LinkedIssuesProcessor, which replays a user's local changes to a set of user ids over the
 * server's current set and derives from it a count and a flag for the connection's user. It also
 * checks DeletedIssueCollector, which turns issue keys into deletion records. The processor reads
 * the current set from the database and the base and changed sets from the ItemUpdateContext, and
 * it puts its results in the context's updates map.
 */
package jira.client;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.Database;
import com.almworks.items.util.SyncAttributes;
import org.almworks.util.Collections15;
import org.junit.Test;

import static org.junit.Assert.*;

public class IssueSyncRulesTest {
  /**
   * Raw Set attribute holding user ids; COUNT and FLAG are derived from it.
   */
  private static final DBAttribute LINKS = DBAttribute.create("test:watchers", Set.class);
  private static final DBAttribute<Integer> COUNT = DBAttribute.create("test:watchersCount", Integer.class);
  private static final DBAttribute<Boolean> FLAG = DBAttribute.create("test:watching", Boolean.class);

  @Test
  public void localLinkChangeIsReplayedOverConcurrentServerChange() {
    Database db = new Database();
    long connection = db.createItem();
    // User 7 is the connection's user; the flag tells whether 7 is in the merged set.
    db.setValue(connection, ConnectionAttributes.USER, 7L);
    long issue = db.createItem();
    db.setValue(issue, SyncAttributes.CONNECTION, connection);
    // the server added 3 meanwhile; the user added 7 and removed 1
    db.setValue(issue, LINKS, Collections15.hashSet(1L, 2L, 3L));
    Map<DBAttribute, Object> base = Collections15.hashMap();
    base.put(LINKS, Collections15.hashSet(1L, 2L));
    Map<DBAttribute, Object> changed = Collections15.hashMap();
    changed.put(LINKS, Collections15.hashSet(2L, 7L));
    ItemUpdateContext ctx = new ItemUpdateContext(db.reader(), issue, base, changed);

    new LinkedIssuesProcessor(LINKS, COUNT, FLAG).processLinks(ctx);

    // The local delta is removed {1} and added {7}; applied over the server's {1,2,3} it gives
    // {2,3,7}, with size 3 and containing 7.
    assertEquals(Collections15.hashSet(2L, 3L, 7L), ctx.getUpdates().get(LINKS));
    assertEquals(3, ctx.getUpdates().get(COUNT));
    assertEquals(Boolean.TRUE, ctx.getUpdates().get(FLAG));
  }

  @Test
  public void flagIsNullWhenTheUserLeavesTheSet() {
    Database db = new Database();
    long connection = db.createItem();
    db.setValue(connection, ConnectionAttributes.USER, 7L);
    long issue = db.createItem();
    db.setValue(issue, SyncAttributes.CONNECTION, connection);
    db.setValue(issue, LINKS, Collections15.hashSet(7L));
    Map<DBAttribute, Object> base = Collections15.hashMap();
    base.put(LINKS, Collections15.hashSet(7L));
    Map<DBAttribute, Object> changed = Collections15.hashMap();
    changed.put(LINKS, Collections15.<Long>hashSet());
    ItemUpdateContext ctx = new ItemUpdateContext(db.reader(), issue, base, changed);

    new LinkedIssuesProcessor(LINKS, COUNT, FLAG).processLinks(ctx);

    // Removing 7 from {7} leaves an empty set and a count of 0; the flag is put as null, not
    // false.
    assertEquals(0, ctx.getUpdates().get(COUNT));
    assertTrue(ctx.getUpdates().containsKey(FLAG));
    assertNull(ctx.getUpdates().get(FLAG));
  }

  @Test
  public void keysMissingOnServerBecomeDeletions() {
    DeletedIssueCollector collector = new DeletedIssueCollector();
    // With no keys, the list of deletions is empty.
    assertTrue(collector.buildDeletions().isEmpty());
    collector.addKey("ABC-1");
    // invoke adds a key just as addKey does, and deletions keep insertion order, so index 1 is
    // ABC-2.
    collector.invoke("ABC-2");
    List deletions = collector.buildDeletions();
    assertEquals(2, deletions.size());
    IssueData second = (IssueData) deletions.get(1);
    assertEquals("ABC-2", second.getValue(IssueField.key));
    assertEquals(Boolean.TRUE, second.getValue(IssueField.deleted));
  }
}
