package jira.client;

import java.util.List;

final class IssueTypeLoader extends SimpleEntityLoader {
  IssueTypeLoader(ItemProxy itemType, Attribute fieldType, RowKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, DataRow row) {
    item.updateValue(IssueType.NAME, row.getValue(IssueTypeColumns.NAME));
    item.updateValue(IssueType.DESCRIPTION, row.getValue(IssueTypeColumns.DESCRIPTION));
    item.updateValue(IssueType.ICON_URL, row.getValue(IssueTypeColumns.ICON_URL));
    item.updateValue(IssueType.ORDER, row.getValue(IssueTypeColumns.ORDER));
    item.updateValue(IssueType.SUBTASK, row.getValue(IssueTypeColumns.SUBTASK));
    // Null means the project list is unavailable and leaves the links unchanged; an empty list
    // clears them.
    List<Integer> parents = (List<Integer>) row.getValue(IssueTypeColumns.PROJECTS);
    setProjects(item, IssueType.PROJECTS, parents);
  }
}
