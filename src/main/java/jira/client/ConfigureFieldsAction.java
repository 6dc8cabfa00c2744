/*
 * Reads which of the connection's fields are visible inside a database read transaction, then
 * shows a dialog on the AWT thread where the user can change that. transaction() walks the field
 * attributes of the issue's connection item and skips any field the issue's descriptors cannot
 * find or whose trimmed name is empty. It fills the shared states map with a name/id pair mapped
 * to a visibility flag. run() hands that same map to the panel, so transaction() must complete
 * before run() is queued.
 */
package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.integers.LongIterator;
import com.almworks.integers.LongList;
import com.almworks.items.api.DBReader;
import com.almworks.items.api.ReadTransaction;

import java.util.Map;

import org.almworks.util.Collections15;
import org.almworks.util.Util;

class ConfigureFieldsAction implements ReadTransaction, Runnable {
  private final IssueSource issue;
  private final DialogManager actions;
  private final CommitHost host;
  private final Map states = Collections15.hashMap();

  public ConfigureFieldsAction(IssueSource issue, CommitHost host, DialogManager actions) {
    this.issue = issue;
    this.host = host;
    this.actions = actions;
  }

  public Object transaction(DBReader reader) {
    long primary = issue.getConnectionItem();
    LongArray fieldAttrs = FieldAttributes.queryConnectionFields(reader, primary);
    LongList disabled = EditorSettings.HIDDEN_FIELDS.read(reader, primary);
    FieldDescriptors fields = issue.getFields();
    ItemReader fa = ItemReader.of(reader);
    for (LongIterator ii = fieldAttrs.iterator(); ii.hasNext();) {
      long fieldAttrId = ii.next().value();
      Item fieldAttr = fa.getItem(fieldAttrId);
      if (fields.find(fieldAttr) == null) {
        continue;
      }
      String fieldName = Util.NN((String) fieldAttr.getValue(FieldAttributes.fieldName)).trim();
      if (fieldName.length() == 0) {
        continue;
      }
      DateRange fieldCol = DateRange.create(fieldName, fieldAttr.getId());
      // A field counts as visible unless its item id is in the hidden-fields list stored on the
      // connection item.
      states.put(fieldCol, !disabled.contains(fieldAttr.getId()));
    }
    // The dialog is built on the AWT thread, after the map has been filled.
    ThreadGate.AWT.execute(this);
    return null;
  }

  public void run() {
    DialogBuilder dlg = actions.createBuilder("jira.configureCustomFields");
    dlg.initButtons();
    dlg.setInitializing(true);
    FieldsConfigPanel contentPanel = new FieldsConfigPanel(states, host, issue.getConnectionItem());
    dlg.setContent(contentPanel);
    dlg.setTitle("Configure Custom Fields");
    dlg.setInitializing(false);
    dlg.show();
  }
}
