/*
 * Copies name, description, order, icon URL and project links from each milestone row onto the
 * item keyed by its numeric ID.
 */
package jira.client;

import java.util.List;

final class MilestoneLoader extends SimpleEntityLoader {
  MilestoneLoader(ItemProxy itemType, Attribute fieldType, ConfigKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, ConfigBase row) {
    item.updateValue(Milestone.NAME, row.getValue(MilestoneColumns.NAME));
    item.updateValue(Milestone.DESCRIPTION, row.getValue(MilestoneColumns.DESCRIPTION));
    item.updateValue(Milestone.ORDER, row.getValue(MilestoneColumns.ORDER));
    item.updateValue(Milestone.ICON_URL, row.getValue(MilestoneColumns.ICON_URL));
    List<Integer> parents = (List<Integer>) row.getValue(MilestoneColumns.PROJECTS);
    setProjects(item, Milestone.PROJECTS, parents);
  }

  @Override
  protected void afterLoad(ItemSet items) {
    Item selected = Milestone.getSelected(items.getTransaction());
    items.add(selected);
  }
}
