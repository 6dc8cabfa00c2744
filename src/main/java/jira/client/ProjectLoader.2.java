package jira.client;

final class ProjectLoader extends SimpleEntityLoader {
  ProjectLoader(ItemProxy itemType, Attribute fieldType, RowKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, DataRow row) {
    item.updateValue(Project.KEY, row.getValue(ProjectColumns.KEY));
    item.updateValue(Project.NAME, row.getValue(ProjectColumns.NAME));
    // These fields use setValue, unlike the others, so a null value from the row is stored as
    // given.
    item.setValue(Project.DESCRIPTION, (Object) row.getValue(ProjectColumns.DESCRIPTION));
    item.setValue(Project.URL, (Object) row.getValue(ProjectColumns.URL));
    item.setValue(Project.CATEGORY, (Object) row.getValue(ProjectColumns.CATEGORY));
    String leadKey = (String) row.getValue(ProjectColumns.LEAD_KEY);
    // The lead is only linked if that user already exists; it is never created here.
    Item lead = User.findByKey(item.getTransaction(), leadKey);
    if (lead != null) {
      lead.updateValue(User.NAME, row.getValue(ProjectColumns.LEAD_NAME));
      item.setValue(Project.LEAD, lead);
    }
  }
}
