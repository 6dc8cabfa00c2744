/*
 * Tracks the sub-task parent as an upload action that never itself requires upload.
 * computeUploadState stores the parents of the uploaded and the current item under two keys and
 * returns false, and matchesExpected later compares a server sub-task with one of those stored
 * parents. Field checks and field updates do nothing.
 */
package jira.client;

import java.util.Collection;

import org.almworks.util.TypedKey;

/**
 * Upload action for the parent task pointer.
 */
class ParentTaskField extends UploadRequiredMethod {
  public static final ParentTaskField INSTANCE = new ParentTaskField();

  private final TypedKey parentExpected = TypedKey.create("parent/expected");
  private final TypedKey parentNew = TypedKey.create("parent/new");

  private ParentTaskField() {
    super(UploadMethod.NO_METHODS, ItemAttributes.PARENT);
  }

  @Override
  protected boolean computeUploadState(Item currentItem, Item uploadedItem, ActionStateSink sink) {
    DateRange expectedParent = findParent(uploadedItem);
    // new parent is parent after upload
    DateRange newParent = findParent(currentItem);
    sink.putValue(parentExpected, expectedParent);
    sink.putValue(parentNew, newParent);
    return false;
  }

  private DateRange findParent(Item item) {
    Long parent = (Long) item.getValue(getAttribute());
    // Null, zero and negative ids all mean no parent and are stored as null.
    if (parent == null || parent <= 0)
      return null;
    Item parentItem = item.getItem(parent).resolve();
    // Stores the parent's key first and its id second; matchesExpected reads them back in that
    // order.
    return DateRange.of(parentItem.getValue(ItemAttributes.KEY), parentItem.getValue(ItemAttributes.ID));
  }

  @Override
  protected boolean matchesExpected(IssueEnvironment env, IssueData issue, boolean expectedIssue) {
    boolean isSubtask = IssueAttributes.isSubtask(issue);
    // Non-sub-tasks never match, whatever parent is stored.
    if (!isSubtask)
      // the action may apply only for sub-tasks
      return false;
    // expectedIssue selects the parent seen at the last upload; otherwise the parent the local
    // item should have after upload.
    DateRange parent = (DateRange) env.getValue(expectedIssue ? parentExpected : parentNew);
    if (parent == null) {
      // A stored null parent matches only a server issue whose parent is unset.
      return IssueAttributes.isUnset(issue);
    } else {
      return IssueAttributes.matches(issue, (Integer)parent.getSecond(), (String)parent.getFirst());
    }
  }

  @Override
  public boolean checkFields(IssueEnvironment env, IssueFields fields) {
    return false;
  }

  @Override
  protected void updateFields(IssueFields fields, IssueData issue, IssueEnvironment env) {
  }

  @Override
  public Collection getFieldIds() {
    return IssueAttributes.FIELD_IDS;
  }

  @Override
  public String getName() {
    return "Parent Task";
  }
}
