package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;
import com.almworks.items.util.SyncAttributes;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;

/**
 * A workflow action of the toolbar group, and Resolve as Duplicate: a form asks for one of the
 * selected issue's workflow actions (as sync stored them), the status it leads to and the
 * resolution (Duplicate, with the duplicated issue's key, for Resolve as Duplicate). OK records
 * the change as the editor's commit does: the issue becomes a local change whose draft gets a
 * workflow step in its steps (WorkflowStepRecord: the action, the status it starts from, the
 * resolution set with it) and shows the target status; the upload sends the step through
 * WorkflowStepFactory. A duplicate also gets a new local link (LinkIssuesAction); its form starts at
 * the first action that asks for the resolution and at the status Resolved.
 */
class WorkflowStepAction extends IssueFormAction {
  /** The id of the workflow action that the toolbar group offers. */
  static final String ID = "Jira.Edit.WorkflowAction";
  /**
   * Matched ignoring case against the local resolution and status names.
   */
  static final String DUPLICATE = "Duplicate";
  static final String RESOLVED = "Resolved";

  private final boolean duplicate;

  WorkflowStepAction(String name, boolean duplicate) {
    super(name, "jira.workflowAction");
    this.duplicate = duplicate;
  }

  protected void checkEnabled(UpdateContext context) {
    // Enabled only for a JIRA connection with at least one selected issue.
    selected(context, 1);
  }

  protected Change ask(DBReader reader, final long issue, List<Long> selected, JPanel form) {
    List actions = reader.getValue(issue, Issue.WORKFLOW_ACTIONS);
    // With no actions stored locally, the user gets a message instead of an empty choice.
    if (actions == null || actions.isEmpty())
      throw new CantPerform("no workflow actions of " + reader.getValue(issue, IssueAttributes.KEY) + " are known locally");
    // Unboxed, so the issue must have a connection.
    long connection = reader.getValue(issue, SyncAttributes.CONNECTION);
    List<String> labels = Collections15.arrayList();
    // Actions without a name are left out. actionItems and labels stay index-aligned with the
    // combo box.
    final LongArray actionItems = named(reader, LongArray.create(ids(actions)), ActionAttributes.NAME, false, labels);
    final JComboBox action = choice(form, "Action", labels);
    // Each box needs its own label list, because named appends to the list it is given.
    labels = Collections15.arrayList();
    final LongArray statuses = named(reader, ChoiceColumn.items(reader, connection, Identity.DB_TYPE.getId()), StatusAttributes.NAME, false, labels);
    final JComboBox status = choice(form, "Status", labels);
    // Preselects the issue's current status. The duplicate branch below overrides it.
    MoveIssueFormAction.select(status, statuses, reader.getValue(issue, ItemAttributes.STATUS));
    if (duplicate) {
      // For a duplicate, the preselection is the first action that asks for the resolution and
      // then the status named Resolved.
      MoveIssueFormAction.select(action, actionItems, resolving(reader, actionItems));
      MoveIssueFormAction.select(status, statuses, find(reader, statuses, StatusAttributes.NAME, RESOLVED));
    }
    // 0 means not found. The check is made before the form is returned, so a missing Duplicate
    // resolution fails before anything is written.
    final long duplicateResolution = duplicate ? find(reader, ChoiceColumn.items(reader, connection, Milestone.DB_TYPE.getId()), ResolutionAttributes.NAME, DUPLICATE) : 0;
    if (duplicate && duplicateResolution == 0)
      throw new CantPerform("no resolution " + DUPLICATE + " is known locally");
    labels = Collections15.arrayList();
    // Only the plain action offers a resolution box, with an empty first entry for no resolution.
    final LongArray resolutions = duplicate ? null : named(reader, ChoiceColumn.items(reader, connection, Milestone.DB_TYPE.getId()), ResolutionAttributes.NAME, true, labels);
    final JComboBox resolution = duplicate ? null : choice(form, "Resolution", labels);
    // The duplicated issue's key is typed as free text.
    final JTextComponent other = duplicate ? text(form, "Duplicate of", "", false) : null;
    return new Change() {
      public void write(Item item) {
        Transaction tr = item.getTransaction();
        // The typed key is looked up only at write time, inside the transaction.
        long linked = duplicate ? LinkIssuesAction.findIssue(tr, other.getText()) : 0;
        Long chosen = duplicate ? Long.valueOf(duplicateResolution) : chosen(resolution, resolutions);
        // The link and the step are written in the same transaction.
        if (duplicate)
          LinkIssuesAction.addLink(tr, issue, linked, DUPLICATE, true);
        // chosen throws CantPerform when a box has no selection.
        record(tr, issue, chosen(action, actionItems).longValue(), chosen(status, statuses).longValue(), chosen);
      }
    };
  }

  /**
   * The step on the draft (the transition starts from the issue's local status) and its result
   * shown locally: the target status and the resolution.
   */
  static void record(Transaction tr, long issue, long action, long target, Long resolution) {
    Database db = tr.getDatabase();
    Item draft = tr.item(issue);
    // The draft is marked as a local change before the step is added to it.
    draft.markLocalChange();
    long step = db.createItem();
    db.setValue(step, StepRecord.KIND, WorkflowStepRecord.KIND);
    db.setValue(step, WorkflowStepRecord.ACTION, action);
    // This must come before the status is set to the target below. The step keeps the status the
    // transition starts from.
    db.setValue(step, WorkflowStepRecord.STATUS, draft.getValue(ItemAttributes.STATUS));
    if (resolution != null)
      db.setValue(step, IssueAttributes.RESOLUTION, resolution);
    // A new list with the old steps first and this one appended replaces the stored list; the
    // order of steps is kept.
    List steps = Collections15.arrayList();
    List old = draft.getValue(ItemSnapshot.STEPS);
    if (old != null)
      steps.addAll(old);
    steps.add(step);
    draft.setValue(ItemSnapshot.STEPS, steps);
    // The draft shows the target status locally.
    draft.setValue(ItemAttributes.STATUS, target);
    // With no resolution, the draft's resolution stays as it was.
    if (resolution != null)
      draft.setValue(IssueAttributes.RESOLUTION, resolution);
  }

  /**
   * The selected issues of a JIRA connection (at least the count), or CantPerform.
   */
  static List<Long> selected(UpdateContext context, int count) {
    CantPerform.requireCast(JiraConnection.class, context.getSourceObject(ContextConnections.ROLE));
    IssueSelection selection = (IssueSelection) context.getSourceObject(IssueSelection.ROLE);
    // Fewer than count selected gives CantPerform. More are allowed, and all are returned.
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

  /**
   * The first of the actions that asks for the resolution field (as sync stored its fields), or 0.
   */
  private static long resolving(DBReader reader, LongArray actions) {
    // The resolution field's item in this database.
    long field = reader.findMaterialized((ItemProxy) StaticLookup.FIELD_PROXIES.get(IssueField.resolutionId));
    for (int i = 0; i < actions.size(); i++) {
      List fields = (List) reader.getValue(actions.get(i), WorkflowAction.FIELDS);
      // An action's fields are stored in the same mixed form as the actions, so ids converts them
      // too.
      if (fields != null && LongArray.create(ids(fields)).contains(field))
        return actions.get(i);
    }
    // 0 when no action asks for the resolution.
    return 0;
  }

  static long find(DBReader reader, LongArray items, DBAttribute name, String value) {
    for (int i = 0; i < items.size(); i++)
      if (value.equalsIgnoreCase(String.valueOf(reader.getValue(items.get(i), name))))
        return items.get(i);
    return 0;
  }

  /**
   * The items that have a name, their names added to the labels; 0 and an empty label first when
   * none may be chosen.
   */
  static LongArray named(DBReader reader, LongArray items, DBAttribute name, boolean none, List<String> labels) {
    LongArray named = new LongArray();
    if (none) {
      // 0 stands for no choice, and chosen turns it back into null.
      named.add(0);
      labels.add("");
    }
    for (int i = 0; i < items.size(); i++)
      if (reader.getValue(items.get(i), name) != null) {
        named.add(items.get(i));
        labels.add(String.valueOf(reader.getValue(items.get(i), name)));
      }
    return named;
  }

  /**
   * The chosen item, null for the empty choice; CantPerform when nothing is chosen.
   */
  static Long chosen(JComboBox box, LongArray items) {
    // -1 means no selection.
    if (box.getSelectedIndex() < 0)
      throw new CantPerform("nothing chosen");
    long item = items.get(box.getSelectedIndex());
    // 0 is the empty entry that named adds first.
    return item == 0 ? null : Long.valueOf(item);
  }
}
