/*
 * Builds a Move Issue form with project and issue-type choices and returns a Change that writes
 * the chosen pair onto the issue. Issue types are narrowed to the issue's own kind (sub-task or
 * not), and each combo box starts at the issue's current value when that value is listed. The
 * combo indices map straight back to the item arrays, because labels are built from those arrays
 * in the same order. Writing is refused when neither value changes; otherwise both values are set
 * and a move step is recorded.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.SyncAttributes;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.almworks.util.Collections15;

/**
 * Move Issue: the issue's new project and issue type (of its kind: sub-task types for a sub-task),
 * chosen by name; written as the editor writes a changed project or type, with the move step
 * (TaskPlacement.record) that the upload's MoveActionFactory sends.
 */
class MoveIssueFormAction extends IssueFormAction {
  MoveIssueFormAction() {
    super("Move Issue", "jira.moveIssue");
  }

  protected Change ask(DBReader reader, long issue, List<Long> selected, JPanel form) {
    long connection = reader.getValue(issue, SyncAttributes.CONNECTION);
    Long type = reader.getValue(issue, IssueAttributes.ISSUE_TYPE);
    // An issue with no type, or whose type lacks a TRUE SUBTASK flag, counts as not a sub-task and
    // is offered parent types.
    boolean subtask = type != null && Boolean.TRUE.equals(reader.getValue(type, IssueType.SUBTASK));
    final LongArray projects = ChoiceColumn.items(reader, connection, Project.DB_TYPE.getId());
    final LongArray types = new LongArray();
    LongArray all = ChoiceColumn.items(reader, connection, IssueType.DB_TYPE.getId());
    // Keeps only types of the same kind: for a sub-task the types flagged TRUE, otherwise every
    // other type, including types with no flag at all.
    for (int i = 0; i < all.size(); i++)
      if (subtask == Boolean.TRUE.equals(reader.getValue(all.get(i), IssueType.SUBTASK)))
        types.add(all.get(i));
    final JComboBox project = choice(form, "Project", labels(reader, projects));
    final JComboBox issueType = choice(form, "Issue type", labels(reader, types));
    // When the current value is missing or null, the combo box keeps its default selection.
    select(project, projects, reader.getValue(issue, IssueAttributes.PROJECT));
    select(issueType, types, type);
    return new Change() {
      public void write(Item issue) {
        // The selected index matches the array position because the labels were built from these
        // same arrays in order.
        Long newProject = projects.get(project.getSelectedIndex());
        Long newType = types.get(issueType.getSelectedIndex());
        // The write is refused only when both project and type are unchanged; changing just one of
        // them is a move.
        if (newProject.equals(issue.getValue(IssueAttributes.PROJECT)) && newType.equals(issue.getValue(IssueAttributes.ISSUE_TYPE)))
          throw new CantPerform("the issue has that project and type already");
        issue.markLocalChange();
        issue.setValue(IssueAttributes.PROJECT, newProject);
        issue.setValue(IssueAttributes.ISSUE_TYPE, newType);
        // The move step is recorded after both new values are written to the issue.
        TaskPlacement.record(issue);
      }
    };
  }

  /**
   * Chooses the issue's current value, when it is among the choices.
   */
  static void select(JComboBox box, LongArray items, Long current) {
    // A null current value selects nothing; if no item matches, the selection is left as it was.
    for (int i = 0; i < items.size(); i++)
      if (current != null && items.get(i) == current.longValue())
        box.setSelectedIndex(i);
  }

  private static List<String> labels(DBReader reader, LongArray items) {
    ChoiceColumn names = new ChoiceColumn(IssueAttributes.PROJECT, Project.DB_TYPE, null);
    List<String> result = Collections15.arrayList();
    // One label per item, in array order, which keeps list positions equal to array indices.
    for (int i = 0; i < items.size(); i++)
      result.add(names.getLabel(reader, items.get(i)));
    return result;
  }
}
