// Stand-in for the host application's context of committing an editor: the edit model and the writer of the item, written from its callers.
package jira.client;

public class CommitContext {
  private final EditModel model;
  private final ItemWriter writer;

  public CommitContext(EditModel model, ItemWriter writer) {
    this.model = model;
    this.writer = writer;
  }

  public EditModel getModel() {
    return model;
  }

  public ItemWriter getWriter() {
    return writer;
  }

  private final Drafts drafts = new Drafts(this);
  private java.util.List commitFields;

  /**
   * The fields to commit; null leaves the choice to the editor.
   */
  public void setCommitFields(java.util.List fields) {
    commitFields = fields;
  }

  public java.util.List getCommitFields() {
    return commitFields;
  }

  private long item;
  private Transaction itemTransaction;

  /**
   * The edited item, or the one the commit created, or 0 for a new one not yet created.
   */
  public long getItem() {
    if (item > 0)
      return item;
    return model.getItems().isEmpty() ? 0 : model.getItems().get(0);
  }

  /**
   * The committed item and the transaction that writes it and the items it gets (comments, attachments).
   */
  public void setItem(long item, Transaction transaction) {
    this.item = item;
    this.itemTransaction = transaction;
  }

  public Transaction getItemTransaction() {
    return itemTransaction;
  }

  /**
   * The same commit for another model of the editor (an inner editor's values).
   */
  public CommitContext forModel(EditModel model) {
    CommitContext context = new CommitContext(model, writer);
    context.setItem(getItem(), itemTransaction);
    return context;
  }

  public Drafts getTransaction() {
    return drafts;
  }

  /**
   * The local changes of the commit: items whose changes are dropped.
   */
  public static class Drafts {
    private final java.util.Set<Long> discarded = new java.util.TreeSet<Long>();
    private final CommitContext context;

    Drafts(CommitContext context) {
      this.context = context;
    }

    /**
     * Drops the item's local changes at once: it takes the values of the version last received from
     * the server (ItemSnapshot.SERVER_VERSION), which stays beside it as the base of what the commit
     * writes next; the older version that one replaced (a conflict's base) is let go.
     */
    public synchronized void discard(long item) {
      discarded.add(item);
      Transaction transaction = context.getItemTransaction();
      if (transaction == null)
        return;
      com.almworks.items.api.Database db = transaction.getDatabase();
      Long server = db.getValue(item, ItemSnapshot.SERVER_VERSION);
      if (server == null || server <= 0)
        return;
      java.util.Map<com.almworks.items.api.DBAttribute, Object> kept = db.reader().getValues(server);
      java.util.Set<com.almworks.items.api.DBAttribute> all = new java.util.HashSet<com.almworks.items.api.DBAttribute>(kept.keySet());
      all.addAll(db.reader().getValues(item).keySet());
      Item target = transaction.item(item);
      for (com.almworks.items.api.DBAttribute attribute : all) {
        if (attribute == com.almworks.items.api.DBAttribute.TYPE || attribute.getId().startsWith("sys:"))
          continue;
        target.setValue(attribute, kept.get(attribute));
      }
      db.setValue(server, ItemSnapshot.SERVER_VERSION, null);
    }

    public synchronized boolean isDiscarded(long item) {
      return discarded.contains(item);
    }
  }
}
