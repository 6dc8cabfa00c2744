/*
 * Builds work log items for one issue in a shared transaction and checks the upload rules for
 * them. A new local log must match an equal server log not yet claimed, and a log without time
 * spent is refused. Delete and edit steps count as applied only when the server list shows their
 * effect. The access check plans only logs marked as changed. JUnit creates a new instance for
 * each test, so the database and items do not carry over between tests.
 */
package jira.client;

import com.almworks.items.api.Database;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.almworks.util.Collections15;
import org.junit.Test;

import static org.junit.Assert.*;

public class WorklogRulesTest {
  private final Database db = new Database();
  private final Transaction txn = new Transaction(db, 0);
  private final Item issue = txn.create(IssueAttributes.ITEM_TYPE);
  private final Date start = new Date(1000000000000L);

  /**
   * Creates a work log on the test issue with the fixed start date. A null id gives a log with no
   * server id.
   */
  private Item worklog(Integer id, int seconds, String comment) {
    Item w = txn.create(WorklogFields.DB_TYPE);
    w.setValue(WorklogFields.ISSUE, issue.getId());
    w.setValue(WorklogFields.ID, id);
    w.setValue(WorklogFields.STARTED, start);
    w.setValue(WorklogFields.TIME_SPENT, seconds);
    w.setValue(WorklogFields.COMMENT, comment);
    return w;
  }

  private WorklogMatcher matcherOf(Item local) {
    // Builds the matcher from a snapshot of the stored log; the result is null when the log cannot
    // be uploaded.
    return WorklogMatcher.fromRecord(new ItemSnapshot(db.reader(), local.getId()));
  }

  @Test
  public void newWorklogBindsToEqualServerWorklogNotYetClaimed() {
    WorklogMatcher matcher = matcherOf(worklog(null, 3600, "fix"));
    Item other = worklog(10, 3600, "other");
    Item same = worklog(11, 3600, "fix");
    Item same2 = worklog(12, 3600, "fix");
    IssueContext2 context = new IssueContext2(issue.getId(), null);
    List<ItemRef> server = Arrays.<ItemRef>asList(other, same, same2);
    // Of the three server logs, the first equal one (id 11) matches; log 10 differs by its
    // comment.
    assertEquals(same.getId(), ((Item) matcher.findMatch(context, server)).getId());
    // a second identical local work log must not bind to the same server entry
    WorklogResolver.USED_IDS.markUsed(context, 11);
    assertEquals(same2.getId(), ((Item) matcher.findMatch(context, server)).getId());
    WorklogResolver.USED_IDS.markUsed(context, 12);
    // With 11 and 12 both claimed, no server log is left to match.
    assertNull(matcher.findMatch(context, server));
  }

  @Test
  public void worklogWithoutTimeSpentCannotBeUploaded() {
    assertNull(matcherOf(worklog(null, 0, "x")));
  }

  @Test
  public void deleteAppliesOnlyOnceServerListLacksTheWorklog() {
    IssueContext2 context = new IssueContext2(issue.getId(), null);
    AddWorklogStep delete = new AddWorklogStep(1, true, 20);
    Item remote = worklog(20, 60, null);
    // The delete step for id 20 does not count as applied while the server list still holds log
    // 20; it does once the list shows only log 21.
    assertFalse(delete.apply(context, Arrays.asList(remote), context.getClock()));
    assertTrue(delete.apply(context, Arrays.asList(worklog(21, 60, null)), context.getClock()));
  }

  @Test
  public void editAppliesWhenServerShowsTheLocalValues() {
    IssueContext2 context = new IssueContext2(issue.getId(), null);
    Item local = worklog(30, 1800, "new text");
    EditWorklogStep edit = new EditWorklogStep(local.getId(), true, 30, matcherOf(local));
    Item stale = txn.create(WorklogFields.DB_TYPE);
    stale.setValue(WorklogFields.ID, 30);
    stale.setValue(WorklogFields.STARTED, start);
    stale.setValue(WorklogFields.TIME_SPENT, 1800);
    stale.setValue(WorklogFields.COMMENT, "old text");
    // A server log with id 30 but the old comment does not confirm the edit; the local log with
    // the new values does.
    assertFalse(edit.apply(context, Arrays.asList(stale), context.getClock()));
    assertTrue(edit.apply(context, Arrays.asList(local), context.getClock()));
  }

  @Test
  public void onlyChangedWorklogsOfTheIssueArePlanned() throws Exception {
    Item unchanged = worklog(40, 60, "a");
    Item added = worklog(null, 120, "b");
    ItemSnapshot draft = new ItemSnapshot(db.reader(), issue.getId());
    IssueContext2 context = new IssueContext2(issue.getId(), null);
    Map<Long, Object> changes = Collections15.hashMap();
    // With an empty change map, the access check plans nothing and the context holds no work logs.
    assertFalse(WorklogSync.ACCESS_CHECK.apply(draft, draft, context, new UploadTransaction(db.reader(), changes)));
    assertFalse(WorklogQuery.hasWorklogs(context));
    // Marking the added log as changed is enough for the check to apply and for the context to
    // hold work logs.
    changes.put(added.getId(), Boolean.TRUE);
    assertTrue(WorklogSync.ACCESS_CHECK.apply(draft, draft, context, new UploadTransaction(db.reader(), changes)));
    assertTrue(WorklogQuery.hasWorklogs(context));
  }
}
