package jira.client;

/**
 * The download of each issue's workflow actions (WorkflowActionsTransformer) as a rule of the
 * custom-field sync chain.
 */
class WorkflowActionLoader implements IssueDataTransform {
  public static final IssueDataTransform INSTANCE = new WorkflowActionLoader();

  public void transform(IssueData data, ItemRef item) {
    // Only full Items are transformed. Other refs are skipped.
    if (item instanceof Item)
      WorkflowActionsTransformer.INSTANCE.transform(data, (Item) item);
  }

  public void prepare(ChangeEvent event) {
    // The change event is not passed on. The transformer gets a new, empty ItemEvent.
    WorkflowActionsTransformer.INSTANCE.prepare(new ItemEvent());
  }

  /**
   * The actions are loaded through the helper's facade into the item's transaction.
   */
  public void transformWithContext(SyncHelper ctx, ItemRef item) {
    // The item's transaction supplies the database and connection, so without one nothing is
    // loaded.
    if (!(item instanceof Item) || ((Item) item).getTransaction() == null)
      return;
    Transaction transaction = ((Item) item).getTransaction();
    SyncContext context = new SyncContext(transaction.getDatabase(), transaction.getConnectionItem(), null);
    // The facade is attached before the transform that runs with this context.
    context.attach(ctx.getFacade());
    WorkflowActionsTransformer.INSTANCE.transformWithContext(context, (Item) item);
  }
}
