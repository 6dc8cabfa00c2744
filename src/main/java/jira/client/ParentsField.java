/*
 * Read-only display of an issue's parent or parents. loadValues loads ParentInfo and writes the
 * display text into the model, showParents reads it back into a panel, and applyParent writes a
 * single parent on commit. The field never reports changes and offers no referenced fields.
 */
package jira.client;

import com.almworks.integers.LongList;
import com.almworks.items.api.DBAttribute;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.almworks.util.TypedKey;
import org.almworks.util.detach.Lifespan;

class ParentsField extends AttributeFieldEditor {
  public static final ParentsField INSTANCE = new ParentsField();

  /**
   * Holds the single parent's trimmed summary, or the space-joined keys of several parents.
   */
  private final TypedKey parentTextKey = TypedKey.create("parentText");

  /**
   * Set only for a single parent; showParents uses its absence to choose the plural label.
   */
  private final TypedKey parentKeyTag = TypedKey.create("parentKey");

  ParentsField() {
    super("");
  }

  protected DBAttribute getAttribute() {
    return IssueAttributes.PARENT;
  }

  @Override
  public void loadValues(VersionSource df, EditModel attrs,
      EditLifecycle lifecycle) {
    final ParentInfo parents = ParentInfo.load(df, attrs);
    fillParentValues(df, parents, attrs);
    attrs.addField(this);
  }

  private void fillParentValues(VersionSource df, ParentInfo parents,
      EditModelState trans) {
    final long parentId = parents.getParent();
    // A positive parent id takes precedence over the parent list.
    if(parentId > 0) fillParentEntry(df.forItem(parentId), trans);
    else {
      final LongList workLogs = parents.getParents();
      // With no parents nothing is stored, so showParents later hides the panel.
      if (workLogs.isEmpty()) return;
      
      StringBuilder parentsText = new StringBuilder();
      final List items = df.forItems(workLogs);
      for (Iterator it = items.iterator(); it.hasNext();) {
        ItemVersion item = (ItemVersion) it.next();
        // Keys are separated by single spaces: keys K1 and K2 give "K1 K2".
        if(parentsText.length() > 0) parentsText.append(" ");
        parentsText.append(getParentKey(item));
      }

      trans.putValue(parentTextKey, parentsText.toString());
    }
  }

  private void fillParentEntry(final ItemVersion item, EditModelState trans) {
    final String key = getParentKey(item);
    final String text = item.getValue(IssueAttributes.SUMMARY, "").trim();

    trans.putValue(parentKeyTag, key);
    trans.putValue(parentTextKey, text);
  }

  @Override
  public List getReferencedFields(Lifespan life, EditModel transaction) {
    return Collections.emptyList();
  }

  public void showParents(JPanel panel, JLabel label, JTextComponent textbox, EditModelState trans) {
    final String parentText = (String) trans.getValue(parentTextKey);
    // Absent text means no parents were loaded, so the whole panel is hidden.
    if(parentText == null) {
      panel.setVisible(false);
      return;
    }

    panel.setVisible(true);
    textbox.setEditable(false);
    textbox.setText(parentText);

    final String parentKey = (String) trans.getValue(parentKeyTag);
    if(parentKey == null) label.setText("Parents:");
    else label.setText("Parent: " + parentKey);
  }

  @Override
  public boolean hasChanges(EditModel attrs) {
    // Always false, so this field never counts as modified.
    return false;
  }

  @Override
  public boolean hasParent(EditModelState attrs) {
    final ParentInfo parent = ParentInfo.get(attrs);
    // Only a single positive parent counts; a list of parents alone gives false.
    return parent != null && parent.getParent() > 0;
  }

  public void registerParentField(EditModel trans, LongObjectMap parents) {
    AttributeConflicts.collect(trans, parents, IssueAttributes.PARENT,
      this);
  }

  public void onReset(ResetBarrier barrier) {}

  private String getParentKey(final ItemVersion item) {
    String key = item.getValue(IssueAttributes.KEY, "").trim();
    // An item with an empty or blank key is shown as "<new>".
    if(key.isEmpty()) key = "<new>";
    return key;
  }

  public void applyParent(CommitContext saver) {
    final ParentInfo fields = ParentInfo.get(saver.getModel());
    if(fields == null) return;

    final long parentId = fields.getParent();
    // Nothing is written unless there is a single positive parent id.
    if(parentId <= 0) return;

    saver.getWriter().setValue(IssueAttributes.PARENT, parentId);
  }
}
