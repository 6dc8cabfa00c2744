package jira.client;

/**
 * Links a fetched issue to its parent issue: a parent id sets the link (to the stored issue, or one
 * kept by id until it is synced), and parent data without an id clears it.
 */
class ParentLinker implements IssueDataTransform {
  public static final IssueDataTransform INSTANCE = new ParentLinker();

  public void transform(IssueData data, ItemRef target) {
    // Data without the parent field says nothing about the parent, so the stored link is kept.
    if (!data.getOrigin().getFields().contains(IssueField.parentId))
      return;
    Integer parentId = (Integer) data.getValue(IssueField.parentId);
    if (parentId == null) {
      target.setValue(IssueKeys.PARENT, (Object) null);
      return;
    }
    // A parent not stored yet is created with only its id. A null result leaves the link as it
    // was.
    Item parent = target.getTransaction().getOrCreate(IssueAttributes.ITEM_TYPE, IssueAttributes.ID, parentId);
    if (parent != null)
      target.setValue(IssueKeys.PARENT, parent);
  }

  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
