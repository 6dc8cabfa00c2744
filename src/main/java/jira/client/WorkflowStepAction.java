package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBItemType;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.almworks.util.Collections15;

/**
 * A workflow action of the toolbar group, and Resolve as Duplicate: a form asks for one of the
 * selected issue's workflow actions (as sync stored them), the status it leads to and the
 * resolution (Duplicate, with the duplicated issue's key, for Resolve as Duplicate). OK records
 * the change as the editor's commit does: the issue becomes a local change whose draft gets a
 * workflow step in its steps (WorkflowStepRecord: the action, the status it starts from, the
 * resolution set with it) and shows the target status; the upload sends the step through
 * WorkflowStepFactory. A duplicate also gets a new local link (LinkIssuesAction).
 */
class WorkflowStepAction extends BaseAction {
  /** The id of the workflow action that the toolbar group offers. */
  static final String ID = "Jira.Edit.WorkflowAction";
  static final String DUPLICATE = "Duplicate";

  private final boolean duplicate;

  WorkflowStepAction(String name, boolean duplicate) {
    super(name);
    this.duplicate = duplicate;
  }

  protected void doPerform(ActionContext context) {
    final JiraConnection connection = (JiraConnection) CantPerform.requireCast(JiraConnection.class,
      context.getSourceObject(ContextConnections.ROLE));
    final Database db = connection.getDatabase();
    final long issue = selected(context, 1).get(0).longValue();
    DBReader reader = db.reader();
    List actions = reader.getValue(issue, Issue.WORKFLOW_ACTIONS);
    if (actions == null || actions.isEmpty())
      throw new CantPerform("no workflow actions of " + reader.getValue(issue, IssueAttributes.KEY) + " are known locally");
    final JComboBox action = combo(reader, LongArray.create(ids(actions)), ActionAttributes.NAME, false);
    final JComboBox status = combo(reader, all(reader, Identity.DB_TYPE), StatusAttributes.NAME, false);
    select(status, reader.getValue(issue, ItemAttributes.STATUS));
    final long duplicateResolution = duplicate ? find(reader, Milestone.DB_TYPE, ResolutionAttributes.NAME, DUPLICATE) : 0;
    if (duplicate && duplicateResolution == 0)
      throw new CantPerform("no resolution " + DUPLICATE + " is known locally");
    final JComboBox resolution = duplicate ? null : combo(reader, all(reader, Milestone.DB_TYPE), ResolutionAttributes.NAME, true);
    final JTextField other = duplicate ? new JTextField() : null;
    JPanel form = new JPanel(new GridLayout(0, 2));
    field(form, "Action", action);
    field(form, "Status", status);
    field(form, duplicate ? "Duplicate of" : "Resolution", duplicate ? (JComponent) other : resolution);
    DialogBuilder builder = ((DialogFactory) context.getSourceObject(DialogFactory.ROLE)).createBuilder("jira.workflowAction");
    builder.setTitle(getName());
    builder.setContent(top(form));
    builder.setOkAction(new BaseAction("OK") {
      protected void performAction(ActionContext ok) {
        Transaction tr = new Transaction(db, connection.getConnectionItem());
        long linked = duplicate ? LinkIssuesAction.findIssue(tr, other.getText()) : 0;
        Long chosen = duplicate ? Long.valueOf(duplicateResolution) : chosen(resolution);
        if (duplicate)
          LinkIssuesAction.addLink(tr, issue, linked, DUPLICATE, true);
        record(tr, issue, chosen(action).longValue(), chosen(status).longValue(), chosen);
      }
    });
    builder.show();
  }

  /**
   * The step on the draft (the transition starts from the issue's local status) and its result
   * shown locally: the target status and the resolution.
   */
  static void record(Transaction tr, long issue, long action, long target, Long resolution) {
    Database db = tr.getDatabase();
    Item draft = tr.item(issue);
    draft.markLocalChange();
    long step = db.createItem();
    db.setValue(step, StepRecord.KIND, WorkflowStepRecord.KIND);
    db.setValue(step, WorkflowStepRecord.ACTION, action);
    db.setValue(step, WorkflowStepRecord.STATUS, draft.getValue(ItemAttributes.STATUS));
    if (resolution != null)
      db.setValue(step, IssueAttributes.RESOLUTION, resolution);
    List steps = Collections15.arrayList();
    List old = draft.getValue(ItemSnapshot.STEPS);
    if (old != null)
      steps.addAll(old);
    steps.add(step);
    draft.setValue(ItemSnapshot.STEPS, steps);
    draft.setValue(ItemAttributes.STATUS, target);
    if (resolution != null)
      draft.setValue(IssueAttributes.RESOLUTION, resolution);
  }

  /**
   * The selected issues (at least the count), or CantPerform.
   */
  static List<Long> selected(ActionContext context, int count) {
    IssueSelection selection = (IssueSelection) context.getSourceObject(IssueSelection.ROLE);
    if (selection == null || selection.getItemList().size() < count)
      throw new CantPerform(count == 1 ? "select an issue" : "select " + count + " issues");
    return selection.getItemList();
  }

  private static long[] ids(List values) {
    long[] ids = new long[values.size()];
    for (int i = 0; i < ids.length; i++)
      ids[i] = values.get(i) instanceof ItemRef ? ((ItemRef) values.get(i)).getItem() : ((Number) values.get(i)).longValue();
    return ids;
  }

  static LongArray all(DBReader reader, DBItemType type) {
    return reader.query(com.almworks.items.dp.DPEquals.create(DBAttribute.TYPE, reader.findMaterialized(type))).copyItemsSorted();
  }

  static long find(DBReader reader, DBItemType type, DBAttribute name, String value) {
    LongArray items = all(reader, type);
    for (int i = 0; i < items.size(); i++)
      if (value.equalsIgnoreCase(String.valueOf(reader.getValue(items.get(i), name))))
        return items.get(i);
    return 0;
  }

  /**
   * A choice of the items by their names; an empty first choice when none may be chosen.
   */
  static JComboBox combo(DBReader reader, LongArray items, DBAttribute name, boolean none) {
    JComboBox box = new JComboBox();
    if (none)
      box.addItem(new Choice(0, ""));
    for (int i = 0; i < items.size(); i++)
      if (reader.getValue(items.get(i), name) != null)
        box.addItem(new Choice(items.get(i), String.valueOf(reader.getValue(items.get(i), name))));
    return box;
  }

  private static void select(JComboBox box, Long item) {
    for (int i = 0; i < box.getItemCount(); i++)
      if (item != null && ((Choice) box.getItemAt(i)).item == item.longValue())
        box.setSelectedIndex(i);
  }

  /**
   * The chosen item, null for the empty choice; CantPerform when nothing is chosen.
   */
  static Long chosen(JComboBox box) {
    Choice choice = (Choice) box.getSelectedItem();
    if (choice == null)
      throw new CantPerform("nothing chosen");
    return choice.item == 0 ? null : Long.valueOf(choice.item);
  }

  /**
   * The form at the top of the dialog, its rows at their own height.
   */
  static JComponent top(JPanel form) {
    JPanel top = new JPanel(new BorderLayout());
    top.add(form, BorderLayout.NORTH);
    return top;
  }

  static void field(JPanel form, String label, JComponent field) {
    JLabel l = new JLabel(label);
    l.setLabelFor(field);
    form.add(l);
    form.add(field);
  }

  private static class Choice {
    private final long item;
    private final String name;

    Choice(long item, String name) {
      this.item = item;
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }
}
