/*
 * Copies name, category, description, icon URL, order and project links from each status row onto
 * the item keyed by its numeric ID. A null project list leaves the links as they are, and an empty
 * one clears them.
 */
package jira.client;

import java.util.List;

final class StatusLoader extends SimpleEntityLoader {
  StatusLoader(ItemProxy itemType, Attribute fieldType, ConfigKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, ConfigBase row) {
    item.updateValue(Status.NAME, row.getValue(StatusColumns.NAME));
    item.updateValue(Status.CATEGORY, row.getValue(StatusColumns.CATEGORY));
    item.updateValue(Status.DESCRIPTION, row.getValue(StatusColumns.DESCRIPTION));
    item.updateValue(Status.ICON_URL, row.getValue(StatusColumns.ICON_URL));
    item.updateValue(Status.ORDER, row.getValue(StatusColumns.ORDER));
    List<Integer> parents = (List<Integer>) row.getValue(StatusColumns.PROJECTS);
    setProjects(item, Status.PROJECTS, parents);
  }
}
