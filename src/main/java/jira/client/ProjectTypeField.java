package jira.client;

import com.almworks.items.api.DBReader;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.detach.Lifespan;

/**
 * The project and issue type selectors of the issue editor, with the parent row below them.
 */
class ProjectTypeField implements FieldColumn {
  public static final ProjectTypeField INSTANCE = new ProjectTypeField();

  private static final AttributeColumn PROJECT = new ChoiceColumn(IssueAttributes.PROJECT, Project.DB_TYPE, null);

  /**
   * The issue types: sub-task types for an issue under a parent (MODE_PARENTS, or no mode and a
   * parent), top-level types for one that may have sub-tasks (MODE_SUBTASKS, or no parent).
   */
  private static final AttributeColumn TYPE = new ChoiceColumn(IssueAttributes.ISSUE_TYPE, IssueType.DB_TYPE, null) {
    protected boolean accepts(DBReader reader, long item, EditModel model) {
      // An explicit mode decides first. The parent of the edited issues decides only when no mode
      // is set.
      Object mode = model.getValue(IssueTypeController.MODE_KEY);
      // Null before ParentInfo.load has run. The issue is then treated as top-level.
      ParentInfo parents = ParentInfo.get(model);
      // Any mode other than MODE_PARENTS counts as top-level.
      boolean subtask = mode != null ? mode.equals(IssueTypeController.MODE_PARENTS) : parents != null && parents.getParent() > 0;
      // Example: MODE_PARENTS accepts only types whose SUBTASK is true. A missing SUBTASK value
      // counts as false.
      return subtask == Boolean.TRUE.equals(reader.getValue(item, IssueType.SUBTASK));
    }
  };

  private ProjectTypeField() {
  }

  public boolean isIndependent(EditModel model) {
    return true;
  }

  /**
   * Sets the mode the issue type controller reads (IssueTypeController.MODE_*).
   */
  public void setMode(EditModel values, int mode) {
    // Changing the mode changes which issue types the type column accepts.
    values.putValue(IssueTypeController.MODE_KEY, mode);
  }

  public void loadValues(VersionSource source, EditModel values, EditLifecycle lifecycle) {
    PROJECT.loadValues(source, values, lifecycle);
    TYPE.loadValues(source, values, lifecycle);
    ParentsField.INSTANCE.loadValues(source, values, lifecycle);
  }

  /**
   * Writes the project and type, and the parent of a new sub-task.
   */
  public void commit(CommitContext context) {
    // The parent is written after the project and type.
    PROJECT.commit(context);
    TYPE.commit(context);
    ParentsField.INSTANCE.applyParent(context);
  }

  public void bind(Lifespan life, EditModel values, ComboBoxField projectField, ComboBoxField typeField,
    JPanel parentPanel, JLabel parentLabel, JTextField parentField)
  {
    PROJECT.bind(life, values, projectField);
    TYPE.bind(life, values, typeField);
    ParentsField.INSTANCE.showParents(parentPanel, parentLabel, parentField, values);
  }
}
