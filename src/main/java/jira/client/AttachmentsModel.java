package jira.client;

import java.util.List;

import org.almworks.util.Collections15;
import org.almworks.util.TypedKey;

/**
 * Attachments of an edited issue as the editor keeps them in its property map: the shown list, the
 * stored attachments the user removed, and a flag asking the panel to refresh.
 */
class AttachmentsModel implements FieldColumn {
  public static final TypedKey<AttachmentsModel> ROLE = TypedKey.create("attachmentsModel", AttachmentsModel.class);
  public static final TypedKey<PropertyMap> STORE_ROLE = TypedKey.create("attachmentsStore", PropertyMap.class);
  public static final AttachmentsModel INSTANCE = new AttachmentsModel();

  final TypedKey<List> attachmentsKey = TypedKey.create("attachments", List.class);
  final TypedKey<List> removedKey = TypedKey.create("removedAttachments", List.class);
  final TypedKey<Boolean> refreshKey = TypedKey.create("refreshAttachments", Boolean.class);

  public boolean isIndependent(EditModel model) {
    return true;
  }

  public void addAttachment(PropertyMap store, PendingAttachment attachment) {
    addAttachments(store, new PendingAttachment[] {attachment});
  }

  public void addAttachments(PropertyMap store, PendingAttachment[] attachments) {
    List list = copy(store, attachmentsKey);
    for (PendingAttachment attachment : attachments) {
      if (!list.contains(attachment))
        list.add(attachment);
    }
    store.put(attachmentsKey, list);
  }

  /**
   * Pending attachments are dropped from the list; stored ones are remembered as removed.
   */
  public void deleteAttachments(PropertyMap store, List<AttachmentBase> attachments) {
    List list = copy(store, attachmentsKey);
    List removed = copy(store, removedKey);
    for (AttachmentBase attachment : attachments) {
      if (attachment instanceof PendingAttachment)
        list.remove(attachment);
      else if (!removed.contains(attachment))
        removed.add(attachment);
    }
    store.put(attachmentsKey, list);
    store.put(removedKey, removed);
    store.put(refreshKey, true);
  }

  public void renameAttachment(PropertyMap store, AttachmentBase attachment, String name) {
    attachment.setName(name);
    store.put(refreshKey, true);
  }

  /**
   * The connection of the edited issue; the attachment dialogs keep their settings there.
   */
  public IssueSource getAttachmentContext(PropertyMap store) {
    return ModelUtil.getConnection(IssueSource.class, store);
  }

  private static List copy(PropertyMap store, TypedKey<List> key) {
    List list = Collections15.arrayList();
    List old = (List) store.get(key);
    if (old != null)
      list.addAll(old);
    return list;
  }

  /**
   * The editor keeps the attachments in a store of its values: the connection, the edited item and
   * the list the attach actions add to.
   */
  public void loadValues(VersionSource source, EditModel values, EditLifecycle lifecycle) {
    PropertyMap store = new PropertyMap();
    store.put(ModelUtil.CONNECTION, ModelServices.getService(IssueSource.class, values));
    store.put(ModelUtil.ITEM, values.getItems().size() == 1 ? values.getItems().get(0) : 0L);
    values.putValue(STORE_ROLE, store);
    values.putValue(ROLE, this);
  }

  /**
   * Each pending attachment becomes a local attachment item of the issue (its file), to be uploaded.
   */
  public void commit(CommitContext context) {
    PropertyMap store = (PropertyMap) context.getModel().getValue(STORE_ROLE);
    List list = store == null ? null : (List) store.get(attachmentsKey);
    if (list == null)
      return;
    for (Object o : list) {
      if (!(o instanceof PendingAttachment))
        continue;
      PendingAttachment pending = (PendingAttachment) o;
      Item attachment = context.getItemTransaction().create(AttachmentAttributes.attachmentType);
      attachment.setValue(AttachmentAttributes.attachmentRef, Long.valueOf(context.getItem()));
      attachment.setValue(JiraDbAccess.attributeOf(AttachmentSchema.file), pending.file.getPath());
      attachment.setValue(SyncState.ATTRIBUTE, SyncState.NEW);
    }
  }

  /**
   * Shows the attachment panel of the editor.
   */
  public void bind(org.almworks.util.detach.Lifespan life, EditModel values, AttachmentListPanel panel, Configuration config) {
    panel.setVisible(true);
  }
}
