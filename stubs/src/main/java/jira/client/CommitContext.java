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

  /**
   * The edited item, or 0 for a new one.
   */
  public long getItem() {
    return model.getItems().isEmpty() ? 0 : model.getItems().get(0);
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
