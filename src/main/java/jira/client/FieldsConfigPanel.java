/*
 * Dialog content that lists fields as a checklist sorted by name, under a hint loaded from an HTML
 * resource. initialStates holds the last saved visible/hidden flag per name/id pair.
 * applyChanges() re-checks the list from it, and hasChanges() compares the current checks against
 * it. save() snapshots the checks, makes them the new initialStates, and commits a
 * FieldsConfigUpdate carrying the snapshot and this panel's itemId.
 */
package jira.client;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.almworks.util.Collections15;

class FieldsConfigPanel extends AbstractDialogContent implements DialogContentSource {
  private final CheckList fieldTable = CheckList.create();
  private final JComponent panel;
  /** DateRange(String fieldName, Long fieldId) -> Boolean(fieldEnabled) */
  private final Map initialStates;
  private final CommitHost host;
  final long itemId;

  FieldsConfigPanel(Map initialValues, CommitHost host, long itemId) {
    this.host = host;
    this.itemId = itemId;
    this.initialStates = Collections15.hashMap(initialValues);
    List fieldsList = Collections15.arrayList(initialValues.keySet());
    // Sorts and renders by the first element of each pair, the field name, ignoring case.
    Collections.sort(fieldsList, CollectionUtil.keyComparator(DateRange.firstGetter(), String.CASE_INSENSITIVE_ORDER));
    CollectionModel model = CollectionModels.fromList(fieldsList);
    fieldTable.setCollectionModel(model);
    fieldTable.setRenderer(Renderers.converted(Renderers.plainText(), DateRange.firstGetter()));
    JScrollPane scroll = new JScrollPane(fieldTable);
    {
      scroll.setPreferredSize(new Dimension(500, 350));
    }
    panel = new JPanel(BindingUtil.createBorderLayout());
    panel.add(scroll, "Center");
    JLabel hint = new JLabel(SizeFormat.loadText("com/almworks/jira/provider3/gui/edit/issue/configureFieldsHint.html", getClass().getClassLoader()));
    panel.add(hint, "North");
  }

  public DialogContent asDialogContent() {
    return this;
  }

  public void applyChanges() {
    ArrayList checked = Collections15.arrayList();
    for (Iterator it = fieldTable.getCollectionModel().toList().iterator(); it.hasNext();) {
      DateRange state = (DateRange) it.next();
      Boolean value = (Boolean) initialStates.get(state);
      // An entry with no stored state is logged and not checked.
      if (value == null) {
        DebugLog.error(new Object[] {"Missing state", state});
        continue;
      }
      if (value) {
        checked.add(state);
      }
    }
    // Only the entries whose stored state is true are handed to the checked model.
    fieldTable.getCheckedModel().setChecked(checked);
  }

  public boolean hasChanges() {
    CheckedModel checkedStates = fieldTable.getCheckedModel();
    for (Iterator it = fieldTable.getCollectionModel().toList().iterator(); it.hasNext();) {
      DateRange state = (DateRange) it.next();
      boolean checked = checkedStates.isChecked(state);
      Boolean initial = (Boolean) initialStates.get(state);
      // Entries with no stored state never count as changed.
      if (initial != null && checked != initial) {
        return true;
      }
    }
    return false;
  }

  public void save() {
    HashMap states = snapshotState();
    // initialStates is replaced before committing, so hasChanges() reports false straight after
    // save().
    initialStates.clear();
    initialStates.putAll(states);
    host.commit(new FieldsConfigUpdate(this, states));
  }

  private HashMap snapshotState() {
    CheckedModel checkedStates = fieldTable.getCheckedModel();
    HashMap states = Collections15.hashMap();
    for (Iterator it = fieldTable.getCollectionModel().toList().iterator(); it.hasNext();) {
      DateRange state = (DateRange) it.next();
      boolean checked = checkedStates.isChecked(state);
      states.put(state, checked);
    }
    return states;
  }

  public JComponent getComponent() {
    return panel;
  }

  @Override
  public void dispose() {
    super.dispose();
  }
}
