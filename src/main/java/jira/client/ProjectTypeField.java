package jira.client;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.detach.Lifespan;

/**
 * The project and issue type selectors of the issue editor, with the parent row below them.
 */
class ProjectTypeField implements FieldColumn {
  public static final ProjectTypeField INSTANCE = new ProjectTypeField();

  private ProjectTypeField() {
  }

  public boolean isIndependent(EditModel model) {
    return true;
  }

  /**
   * Sets the mode the issue type controller reads (IssueTypeController.MODE_*).
   */
  public void setMode(EditModel values, int mode) {
    values.putValue(IssueTypeController.MODE_KEY, mode);
  }

  public void bind(Lifespan life, EditModel values, ComboBoxField projectField, ComboBoxField typeField,
    JPanel parentPanel, JLabel parentLabel, JTextField parentField)
  {
    ParentsField.INSTANCE.showParents(parentPanel, parentLabel, parentField, values);
  }
}
