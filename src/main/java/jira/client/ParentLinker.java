package jira.client;

/**
 * Links a fetched issue to its parent issue: a parent id that names a stored issue sets the
 * link, parent data without an id clears it, and an unknown parent leaves the link as it is.
 */
class ParentLinker implements IssueDataTransform {
  public static final IssueDataTransform INSTANCE = new ParentLinker();

  public void transform(IssueData data, ItemRef target) {
    if (!data.getOrigin().getFields().contains(IssueField.parentId))
      return;
    Integer parentId = (Integer) data.getValue(IssueField.parentId);
    if (parentId == null) {
      target.setValue(IssueKeys.PARENT, (Object) null);
      return;
    }
    Item parent = target.getTransaction().find(IssueAttributes.ITEM_TYPE, IssueAttributes.ID, parentId);
    if (parent != null)
      target.setValue(IssueKeys.PARENT, parent);
  }

  public void prepare(ChangeEvent event) {
  }

  public void transformWithContext(SyncHelper ctx, ItemRef target) {
  }
}
