/*
 * Checks how a parent link on the items being edited decides the issue-type mode and what parent
 * support reports. An item with a PARENT value gives parent mode and that single parent. An item
 * without one gives sub-task mode. An empty context starts with no mode and accepts only known
 * modes.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongList;
import com.almworks.items.api.Database;

import org.junit.Test;

import static org.junit.Assert.*;

public class EditorModeRulesTest {
  /**
   * JUnit creates a new instance for each test, so each test gets its own database.
   */
  private final Database db = new Database();

  /**
   * Wraps one newly created item in a context. A PARENT value is set only when a parent is given.
   */
  private ItemContext existing(Long parent) {
    long item = db.createItem();
    if (parent != null)
      db.setValue(item, IssueAttributes.PARENT, parent);
    return new ItemContext(LongArray.create(item));
  }

  @Test
  public void issueWithParentOffersParentModeAndItsSingleParent() {
    long parent = db.createItem();
    ItemContext context = existing(parent);
    DBReader reader = new DBReader(db.reader());
    ParentSupport support = ParentSupport.forContext(reader, context);
    assertTrue(support.isSupported());
    assertEquals(parent, support.getSingleParent());
    assertEquals(IssueTypeController.MODE_PARENTS, IssueTypeController.forContext(reader, context).getMode());
  }

  @Test
  public void issueWithoutParentOffersSubtaskMode() {
    ItemContext context = existing(null);
    DBReader reader = new DBReader(db.reader());
    ParentSupport support = ParentSupport.forContext(reader, context);
    assertTrue(support.hasNoParents());
    // With no parent, getSingleParent reports 0 rather than an item.
    assertEquals(0, support.getSingleParent());
    assertEquals(IssueTypeController.MODE_SUBTASKS, IssueTypeController.forContext(reader, context).getMode());
  }

  @Test
  public void newIssueStartsWithNoModeAndIgnoresIllegalModes() {
    ItemContext context = new ItemContext(LongList.EMPTY);
    IssueTypeController controller = IssueTypeController.forContext(new DBReader(db.reader()), context);
    assertEquals(IssueTypeController.MODE_NONE, controller.getMode());
    // 7 is not one of the mode constants, so the mode stays MODE_NONE. A known mode is then
    // accepted.
    controller.setMode(7);
    assertEquals(IssueTypeController.MODE_NONE, controller.getMode());
    controller.setMode(IssueTypeController.MODE_SUBTASKS);
    assertEquals(IssueTypeController.MODE_SUBTASKS, controller.getMode());
    assertTrue(ParentSupport.forContext(new DBReader(db.reader()), context).hasNoParents());
  }
}
