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

  private final Drafts drafts = new Drafts();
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

    public synchronized void discard(long item) {
      discarded.add(item);
    }

    public synchronized boolean isDiscarded(long item) {
      return discarded.contains(item);
    }
  }
}
