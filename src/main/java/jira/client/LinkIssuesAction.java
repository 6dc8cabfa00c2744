package jira.client;

import com.almworks.integers.LongArray;
import com.almworks.items.api.DBAttribute;
import com.almworks.items.api.DBReader;
import com.almworks.items.util.SyncAttributes;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

import org.almworks.util.Collections15;

/**
 * Add Links and Link Two Issues: a form asks for the link (a link type's outward or inward name,
 * of the types sync stored) and the other issue's key (the second selected issue's for Link Two
 * Issues). OK records a new local link item between the issues and makes the first one a local
 * change, as the editor's commit does; the upload sends it (SubItemUploads, AddLinkAction).
 */
class LinkIssuesAction extends IssueFormAction {
  private final boolean two;

  LinkIssuesAction(String name, boolean two) {
    super(name, "jira.linkIssues");
    this.two = two;
  }

  protected void checkEnabled(UpdateContext context) {
    // Link Two Issues needs two selected issues; Add Links needs one.
    WorkflowStepAction.selected(context, two ? 2 : 1);
  }

  protected Change ask(DBReader reader, final long issue, List<Long> selected, JPanel form) {
    List<String> names = Collections15.arrayList();
    LongArray types = ChoiceColumn.items(reader, reader.getValue(issue, SyncAttributes.CONNECTION), JiraDbAccess.itemTypeOf(LinkTypeKeys.TYPE).getId());
    // Each link type gives up to two choices, its outward name and then its inward name. Null
    // names are skipped.
    for (int i = 0; i < types.size(); i++)
      for (int j = 0; j < 2; j++) {
        String name = reader.getValue(types.get(i), j == 0 ? LinkTypeAttributes.outwardName : LinkTypeAttributes.inwardName);
        if (name != null)
          names.add(name);
      }
    // With no choices at all, the action is refused before the form is shown.
    if (names.isEmpty())
      throw new CantPerform("no link types are known locally");
    final JComboBox link = choice(form, "Link", names);
    final JTextComponent other = text(form, "Issue", two ? String.valueOf(reader.getValue(selected.get(1), IssueAttributes.KEY)) : "", false);
    return new Change() {
      public void write(Item item) {
        Transaction tr = item.getTransaction();
        long opposite = findIssue(tr, other.getText());
        String name = (String) link.getSelectedItem();
        // The chosen name is looked up as an outward name first and as an inward name only if none
        // matches. A name that is both resolves as outward.
        Item outward = tr.find(JiraDbAccess.itemTypeOf(LinkTypeKeys.TYPE), LinkTypeAttributes.outwardName, name);
        Item type = outward != null ? outward : tr.find(JiraDbAccess.itemTypeOf(LinkTypeKeys.TYPE), LinkTypeAttributes.inwardName, name);
        addLink(tr, issue, opposite, (String) type.getValue(LinkTypeAttributes.name), outward != null);
      }
    };
  }

  /**
   * The local issue of the key; CantPerform when there is none.
   */
  static long findIssue(Transaction tr, String key) {
    // The key is trimmed and upper-cased before lookup, so " abc-1 " finds "ABC-1".
    Item found = tr.find(IssueSchema.TYPE, IssueAttributes.KEY, key.trim().toUpperCase());
    if (found == null)
      throw new CantPerform("no local issue " + key);
    return found.getId();
  }

  /**
   * A new local link of the named type from the issue to the opposite one (outward) or back; the
   * issue becomes a local change. CantPerform when the issues are linked so already.
   */
  static void addLink(Transaction tr, long issue, long opposite, String typeName, boolean outward) {
    Item type = tr.find(JiraDbAccess.itemTypeOf(LinkTypeKeys.TYPE), LinkTypeAttributes.name, typeName);
    if (type == null)
      throw new CantPerform("no link type " + typeName + " is known locally");
    // Linking an issue to itself is refused only after the type has been found.
    if (issue == opposite)
      throw new CantPerform("an issue cannot be linked to itself");
    DBAttribute source = JiraDbAccess.attributeOf(LinkSchema.sourceAttribute);
    DBAttribute target = JiraDbAccess.attributeOf(LinkSchema.targetAttribute);
    DBAttribute linkType = JiraDbAccess.attributeOf(LinkSchema.linkTypeAttribute);
    // For an inward name, the link is stored from the opposite issue to this one, so the source is
    // always the outward side.
    Long from = Long.valueOf(outward ? issue : opposite);
    Long to = Long.valueOf(outward ? opposite : issue);
    DBReader reader = tr.getDatabase().reader();
    LongArray links = ChoiceColumn.items(reader, tr.getConnectionItem(), JiraDbAccess.itemTypeOf(LinkSchema.linkItemType).getId());
    // A duplicate means the same source, target and type. Links already removed locally do not
    // count.
    for (int i = 0; i < links.size(); i++)
      if (from.equals(reader.getValue(links.get(i), source)) && to.equals(reader.getValue(links.get(i), target))
        && Long.valueOf(type.getId()).equals(reader.getValue(links.get(i), linkType)) && !tr.item(links.get(i)).isRemoved())
        throw new CantPerform("the issues are linked so already");
    Item link = tr.create(JiraDbAccess.itemTypeOf(LinkSchema.linkItemType));
    link.setValue(source, from);
    link.setValue(target, to);
    link.setValue(linkType, Long.valueOf(type.getId()));
    // NEW marks the link for upload. Marking the issue as a local change lets the upload pick the
    // link up.
    link.setValue(SyncState.ATTRIBUTE, SyncState.NEW);
    tr.item(issue).markLocalChange();
  }
}
