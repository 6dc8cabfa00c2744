/*
 * Keeps parent and subtask links between issue items in step with downloaded issue data. When the
 * data carries parent info, transform sets or clears the issue's parent. When the subtasks field
 * was sent, it also links every listed subtask to this issue. Both paths go through setParent,
 * which will not move an issue from one non-null parent to a different one. prepare and
 * transformWithContext do nothing.
 */
package jira.client;

import java.util.List;
import java.util.Set;

class ParentLinkTransformer implements IssueTransformer {
  public static final IssueTransformer INSTANCE = new ParentLinkTransformer();

  @Override
  public void prepare(ItemEvent event) {
  }

  @Override
  public void transform(IssueData issue, Item issueItem) {
    Set<IssueField> fields = issue.getOrigin().getFields();
    if (Issue.hasParentInfo(issue)) {
      ItemProxy parentType = Issue.getParent(issue);
      if (parentType != null) {
        Item parent = issueItem.getTransaction().resolve(parentType);
        // A parent that does not resolve leaves the current link as it is.
        if (parent != null)
          setParent(issueItem, parent);
      } else
        setParent(issueItem, (Item) null);
    }
    if (fields.contains(IssueField.subtasks))
      linkChildren(issue, issueItem);
  }

  private void setParent(Item issue, Item parent) {
    // An existing non-null parent is only cleared by a null parent, and a different one only logs a warning.
    if (issue.hasValue(Issue.PARENT)) {
      Item oldParent = issue.getReference(Issue.PARENT);
      if (oldParent != null && parent != null) {
        // Reached only when both parents are non-null. Matching handle ids return quietly, while
        // different ids log a warning, and the old parent stays either way.
        DebugLog.warnUnless(parent != null && oldParent.getHandle().getId() == parent.getHandle().getId(), new Object[] {"Different parents ignored", issue, oldParent, parent});
        return;
      }
    }
    issue.setValue(Issue.PARENT, parent);
  }

  @Override
  public void transformWithContext(SyncContext context, Item issueItem) {
  }

  private void linkChildren(IssueData issue, Item parentItem) {
    List<Subtask> subtasks = (List<Subtask>)issue.getValue(IssueField.subtasks);
    // Existing children of this issue are gathered first, so the listed subtasks are added to that
    // same set.
    ItemSet childLinkTarget = parentItem.getTransaction().getChildren(Issue.DB_TYPE, Issue.PARENT, parentItem);
    childLinkTarget.setRemovedValue(Issue.PARENT, null);

    for (Subtask subtask : subtasks) {
      Item child = childItem(parentItem, subtask);
      // Subtasks that findIssue cannot find are skipped, not created.
      if (child == null)
        continue;
      setParent(child, parentItem);
      childLinkTarget.add(child);
    }
  }

  private Item childItem(Item parentItem, Subtask subtask) {
    // looks up the subtask by its id and key
    return Issue.findIssue(parentItem.getTransaction(), subtask.getNumber(), subtask.getKey());
  }
}
