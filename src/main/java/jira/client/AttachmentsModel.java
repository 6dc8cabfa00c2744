package jira.client;

import com.almworks.items.api.DBReader;
import com.almworks.items.api.Database;

import java.awt.Component;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;
import org.almworks.util.Util;

/**
 * Attachments of an issue as the editor keeps them in its property map: the shown list (the issue's
 * server and local attachments, then the pending files), the local attachments the user removed,
 * and a flag asking the panel to refresh. A store the editor did not make (an issue view's) writes
 * what is added at once.
 */
class AttachmentsModel implements FieldColumn {
  public static final TypedKey<AttachmentsModel> ROLE = TypedKey.create("attachmentsModel", AttachmentsModel.class);
  public static final TypedKey<PropertyMap> STORE_ROLE = TypedKey.create("attachmentsStore", PropertyMap.class);
  /**
   * One shared instance; its keys are instance fields, so all stores must be reached through
   * INSTANCE to use the same keys.
   */
  public static final AttachmentsModel INSTANCE = new AttachmentsModel();

  final TypedKey<List> attachmentsKey = TypedKey.create("attachments", List.class);
  final TypedKey<List> removedKey = TypedKey.create("removedAttachments", List.class);
  final TypedKey<Boolean> refreshKey = TypedKey.create("refreshAttachments", Boolean.class);
  private final TypedKey<Boolean> editorKey = TypedKey.create("attachmentsEditor", Boolean.class);
  private final TypedKey<UpdateListener> refresherKey = TypedKey.create("attachmentsRefresher", UpdateListener.class);

  /**
   * Always true.
   */
  public boolean isIndependent(EditModel model) {
    return true;
  }

  public void addAttachment(PropertyMap store, PendingAttachment attachment) {
    addAttachments(store, new PendingAttachment[] {attachment});
  }

  public void addAttachments(PropertyMap store, PendingAttachment[] attachments) {
    // The editor flag is set only by loadValues, so any other store writes new files to the
    // database at once.
    if (!Boolean.TRUE.equals(store.get(editorKey))) {
      writeNow(store, attachments);
      return;
    }
    // The list is copied and put back rather than changed in place, so the store always gets a new
    // list object.
    List list = copy(store, attachmentsKey);
    for (PendingAttachment attachment : attachments) {
      // A file that is already listed (by equals) is not added twice.
      if (!list.contains(attachment))
        list.add(attachment);
    }
    store.put(attachmentsKey, list);
    refresh(store);
  }

  /**
   * Pending attachments are dropped from the list; stored ones are remembered as removed.
   */
  public void deleteAttachments(PropertyMap store, List<AttachmentBase> attachments) {
    List list = copy(store, attachmentsKey);
    List removed = copy(store, removedKey);
    for (AttachmentBase attachment : attachments) {
      list.remove(attachment);
      // Pending attachments have no item yet, so only stored ones are remembered as removed, and
      // each only once.
      if (!(attachment instanceof PendingAttachment) && !removed.contains(attachment))
        removed.add(attachment);
    }
    store.put(attachmentsKey, list);
    store.put(removedKey, removed);
    // Delete and rename set the refresh flag; adding does not.
    store.put(refreshKey, true);
    refresh(store);
  }

  public void renameAttachment(PropertyMap store, AttachmentBase attachment, String name) {
    // The attachment is renamed in place; the list in the store holds the same object and is not
    // copied.
    attachment.setName(name);
    store.put(refreshKey, true);
    refresh(store);
  }

  /**
   * The connection of the edited issue; the attachment dialogs keep their settings there.
   */
  public IssueSource getAttachmentContext(PropertyMap store) {
    return ModelUtil.getConnection(IssueSource.class, store);
  }

  /**
   * Never returns null: an absent entry gives an empty list.
   */
  private static List copy(PropertyMap store, TypedKey<List> key) {
    List list = Collections15.arrayList();
    List old = (List) store.get(key);
    if (old != null)
      list.addAll(old);
    return list;
  }

  /**
   * Files added where no editor is open become local attachments of the issue at once.
   */
  private void writeNow(PropertyMap store, PendingAttachment[] attachments) {
    JiraConnection connection = ModelUtil.getConnection(JiraConnection.class, store);
    long item = ModelUtil.getItemId(store);
    // Needs a JiraConnection and a real item id (greater than 0).
    CantPerform.check(connection != null && item > 0);
    Transaction transaction = new Transaction(connection.getDatabase(), connection.getConnectionItem());
    for (PendingAttachment attachment : attachments)
      AttachmentSupport.addAttachment(transaction.item(item), attachment.file, attachment.getName());
  }

  /**
   * The editor keeps the attachments in a store of its values: the connection, the edited item,
   * and its attachments as the attachments column loads them.
   */
  public void loadValues(VersionSource source, EditModel values, EditLifecycle lifecycle) {
    PropertyMap store = new PropertyMap();
    IssueSource connection = (IssueSource) ModelServices.getService(IssueSource.class, values);
    // Editing none or several items gives item 0; the list then starts empty.
    long item = values.getItems().size() == 1 ? values.getItems().get(0) : 0L;
    store.put(ModelUtil.CONNECTION, connection);
    store.put(ModelUtil.ITEM, item);
    store.put(editorKey, Boolean.TRUE);
    List list = Collections15.arrayList();
    if (item > 0)
      list.addAll(AttachmentsColumn.ATTACHMENTS_LIST_COLUMN.loadValues(source.getReader(), item, resolver(connection), new HintSet()));
    store.put(attachmentsKey, list);
    values.putValue(STORE_ROLE, store);
    values.putValue(ROLE, this);
  }

  private static ServiceResolver resolver(IssueSource connection) {
    ServiceResolver resolver = new ServiceResolver();
    Engine engine = new Engine();
    // Only a connection that is a Connection is registered with the new Engine.
    if (connection instanceof Connection)
      engine.getConnectionManager().add(connection.getConnectionItem(), (Connection) connection);
    resolver.register(Engine.ROLE, engine);
    resolver.register(JiraContext.ROLE, new JiraContext());
    return resolver;
  }

  /**
   * Pending files become local attachment items of the issue; renamed local attachments keep their
   * new names; removed local attachments are dropped (server ones are never removed here).
   */
  public void commit(CommitContext context) {
    PropertyMap store = (PropertyMap) context.getModel().getValue(STORE_ROLE);
    // Without a store (loadValues not run), there is nothing to commit.
    if (store == null)
      return;
    Transaction transaction = context.getItemTransaction();
    DBReader reader = transaction.getDatabase().reader();
    List list = copy(store, attachmentsKey);
    for (Object o : list) {
      if (o instanceof PendingAttachment) {
        PendingAttachment pending = (PendingAttachment) o;
        // Pending files are added to the edited item under their current names.
        AttachmentSupport.addAttachment(transaction.item(context.getItem()), pending.file, pending.getName());
      } else if (o instanceof Attachment2) {
        Attachment2 stored = (Attachment2) o;
        // Only local attachments take a changed name; renames of server attachments are not
        // written.
        if (AttachmentSupport.isLocal(reader, stored.getItemId())
          && !Util.equals(stored.getName(), reader.getValue(stored.getItemId(), AttachmentAttributes.name)))
          transaction.item(stored.getItemId()).setValue(AttachmentAttributes.name, stored.getName());
      }
    }
    // Removed local attachments are marked REMOVED, which attachmentsOf then skips; removed server
    // attachments are ignored.
    for (Object o : copy(store, removedKey))
      if (o instanceof Attachment2 && AttachmentSupport.isLocal(reader, ((Attachment2) o).getItemId()))
        transaction.item(((Attachment2) o).getItemId()).setValue(Transaction.REMOVED, Boolean.TRUE);
  }

  /**
   * Shows the attachments list of the editor under its caption; it follows the store's changes.
   */
  public void bind(org.almworks.util.detach.Lifespan life, EditModel values, AttachmentListPanel panel, Configuration config) {
    PropertyMap store = (PropertyMap) values.getValue(STORE_ROLE);
    // Without a store the panel is left empty.
    if (store == null)
      return;
    ListView list = new ListView();
    list.setName("attachmentsList");
    JScrollPane scroll = new JScrollPane(list);
    panel.add(scroll);
    // The caption is found as a sibling JLabel whose text is exactly "Attachments:"; any other
    // text leaves the list without a label.
    if (panel.getParent() != null)
      for (Component c : panel.getParent().getComponents())
        if (c instanceof JLabel && "Attachments:".equals(((JLabel) c).getText()))
          ((JLabel) c).setLabelFor(list);
    UpdateListener refresher = new AttachmentsPanelRefresher(this, store, list, new ListLayout(list), scroll, panel);
    // The refresher is kept in the store so that later changes reach the panel.
    store.put(refresherKey, refresher);
    // The panel is filled once at bind time.
    refresher.onUpdate();
  }

  private void refresh(PropertyMap store) {
    final UpdateListener refresher = (UpdateListener) store.get(refresherKey);
    if (refresher == null)
      return;
    // The refresher runs on the event thread; when headless, or when already on that thread, it
    // runs at once.
    if (java.awt.GraphicsEnvironment.isHeadless() || javax.swing.SwingUtilities.isEventDispatchThread())
      refresher.onUpdate();
    else
      javax.swing.SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          refresher.onUpdate();
        }
      });
  }
}
