package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * An action of the issue toolbar that asks its values in a form shown through the host's dialog
 * builder; OK records them on the selected issue (the first one) as a local change, written as the
 * editor's commit writes one (the issue marked changed, its server version kept), for the upload.
 */
abstract class IssueFormAction extends SimpleUiAction {
  private final String dialogId;

  IssueFormAction(String name, String dialogId) {
    super(name);
    this.dialogId = dialogId;
    // Watching the selection role lets enablement follow selection changes.
    watchRole(IssueSelection.ROLE);
  }

  /**
   * The fields of the form for the issue (the first of the selected ones), and what OK writes.
   */
  protected abstract Change ask(DBReader reader, long issue, List<Long> selected, JPanel form);

  /**
   * What OK writes on the issue; it throws CantPerform on a wrong value before it writes anything.
   */
  interface Change {
    void write(Item issue);
  }

  protected void checkEnabled(UpdateContext context) {
    // Enablement follows the same rule as attaching files.
    AttachFilesAction.checkAttachAllowed(context);
  }

  protected void perform(ActionContext context) {
    IssueSelection selection = (IssueSelection) context.getSourceObject(IssueSelection.ROLE);
    // This assumes a non-empty selection. Only the first selected issue is changed.
    final long issue = selection.getItemList().get(0);
    DBReader reader = ((Database) context.getSourceObject(Database.ROLE)).reader();
    JPanel form = new JPanel(new GridBagLayout());
    // The form is built and the Change captured before the dialog shows; the Change runs only on
    // OK.
    final Change change = ask(reader, issue, selection.getItemList(), form);
    final WriteHandler handler = (WriteHandler) context.getSourceObject(WriteHandler.ROLE);
    DialogBuilder builder = ((DialogManager) context.getSourceObject(DialogManager.ROLE)).createBuilder(dialogId);
    builder.setTitle(getName());
    builder.setContent(form);
    builder.setOkAction(new BaseAction(getName()) {
      protected void doPerform(ActionContext ok) {
        handler.write(new ItemWriteCallback() {
          public void onFileReady(WriteContext write) {
            change.write(write.forItem(issue));
          }

          // Nothing happens after the write, cancelled or not.
          public void onFinished(boolean cancelled) {
          }
        });
      }
    });
    builder.show();
  }

  /**
   * A labelled text field (a text area when it is tall) on the form.
   */
  static JTextComponent text(JPanel form, String label, String value, boolean tall) {
    // A tall field is 5 rows by 20 columns; a short one is 20 columns wide.
    JTextComponent field = tall ? new JTextArea(value, 5, 20) : new JTextField(value, 20);
    if (tall)
      ((JTextArea) field).setLineWrap(true);
    // A tall field sits in a scroll pane, but the inner text component is returned so callers read
    // its text.
    add(form, label, field, tall ? new JScrollPane(field) : field);
    return field;
  }

  /**
   * A labelled choice among the labels on the form, the first one chosen.
   */
  static JComboBox choice(JPanel form, String label, List labels) {
    // A JComboBox selects its first item, so the first label is the initial choice.
    JComboBox box = new JComboBox(labels.toArray());
    add(form, label, box, box);
    return box;
  }

  private static void add(JPanel form, String label, JComponent field, JComponent shown) {
    JLabel name = new JLabel(label + ":");
    // The label points at the editable field, not its scroll pane.
    name.setLabelFor(field);
    GridBagConstraints c = new GridBagConstraints();
    // Each row adds two components, so after two rows the count is 4 and the next row is 2. This
    // holds only while nothing else is added to the form.
    c.gridy = form.getComponentCount() / 2;
    c.insets = new Insets(2, 2, 2, 2);
    c.anchor = GridBagConstraints.NORTHWEST;
    form.add(name, c);
    // Scrolled fields grow both ways and take the spare height; others grow only sideways.
    c.fill = shown instanceof JScrollPane ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    c.weighty = shown instanceof JScrollPane ? 1 : 0;
    form.add(shown, c);
  }
}
