/*
 * Checks how an upload ties local items to server identity. A server-reported parent matches the
 * local parent by id when both sides have one, and by key otherwise. A parent lacking an id cannot
 * be referenced. The planner gives no context to an item without both id and key. A context that
 * is created starts with one queued step.
 */
package jira.client;

import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;

import org.junit.Test;

import static org.junit.Assert.*;

public class UploadPlanRulesTest {
  /**
   * Builds server issue data with only the parent key and parent id set; either one may be null.
   */
  private static IssueData serverIssue(String parentKey, Integer parentId) {
    IssueData issue = new IssueData(IssueOrigin.XML);
    issue.setValue(IssueField.parent, parentKey);
    issue.setValue(IssueField.parentId, parentId);
    return issue;
  }

  @Test
  public void parentOnServerMatchesLocalParentByIdElseKey() {
    Database db = new Database();
    long parent = db.createItem();
    db.setValue(parent, ItemAttributes.KEY, "A-1");
    db.setValue(parent, ItemAttributes.ID, 10);
    MasterAttribute local = ItemAttributes.masterOf(new Item(db.reader(), parent));
    assertTrue(Equality.same(local, IssueAttributes.getParent(serverIssue("A-1", 10))));
    assertTrue(Equality.same(local, IssueAttributes.getParent(serverIssue(null, 10))));
    assertTrue(Equality.same(local, IssueAttributes.getParent(serverIssue("A-1", null))));
    // The keys are equal but the ids differ; the id decides, so there is no match.
    assertFalse(Equality.same(local, IssueAttributes.getParent(serverIssue("A-1", 11))));
    // With neither key nor id, the server issue has no parent at all.
    assertNull(IssueAttributes.getParent(serverIssue(null, null)));
  }

  @Test(expected = UploadNotFoundException.class)
  public void parentWithoutServerIdentityIsNotUploaded() {
    Database db = new Database();
    long parent = db.createItem();
    db.setValue(parent, ItemAttributes.KEY, "A-1");
    // A parent with a key but no id cannot become a master reference, so masterOf throws.
    ItemAttributes.masterOf(new Item(db.reader(), parent));
  }

  @Test
  public void plannerBindsExistingIssueAndRefusesHalfIdentity() {
    Database db = new Database();
    long type = db.materialize(IssueAttributes.ITEM_TYPE);
    long issue = db.createItem();
    db.setValue(issue, DBAttribute.TYPE, type);
    db.setValue(issue, ItemAttributes.ID, 10);
    DBReader reader = db.reader();
    UploadPlanner planner = new UploadPlanner(new UploadServices(null, new CompositeAction()));
    // An issue item with an id but no key gets no context.
    assertNull(planner.createContext(new ItemSnapshot(reader, issue), null));

    db.setValue(issue, ItemAttributes.KEY, "A-1");
    IssueContext2 context = planner.createContext(new ItemSnapshot(reader, issue), null);
    assertEquals("A-1", context.getIssueKey());
    assertEquals(10, context.getIssueId());
    // the concurrency check is queued first
    assertEquals(1, context.getPendingChanges().size());
    assertTrue(context.getPendingChanges().get(0) instanceof ConcurrencyCheckStep);

    long other = db.createItem();
    // An item with neither type nor identity gets no context either.
    assertNull(planner.createContext(new ItemSnapshot(reader, other), null));
  }
}
