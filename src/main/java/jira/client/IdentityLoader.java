/*
 * Copies name, description, icon URL, order and project links from each identity row onto the item
 * keyed by the row's numeric ID.
 */
package jira.client;

import java.util.List;

final class IdentityLoader extends SimpleEntityLoader {
  IdentityLoader(ItemProxy itemType, Attribute fieldType, ConfigKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, ConfigBase row) {
    item.updateValue(Identity.NAME, row.getValue(IdentityColumns.NAME));
    item.updateValue(Identity.DESCRIPTION, row.getValue(IdentityColumns.DESCRIPTION));
    item.updateValue(Identity.ICON_URL, row.getValue(IdentityColumns.ICON_URL));
    item.updateValue(Identity.ORDER, row.getValue(IdentityColumns.ORDER));
    // Through setProjects, a null list leaves the project links unchanged and an empty list clears
    // them.
    List<Integer> parents = (List<Integer>) row.getValue(IdentityColumns.PROJECTS);
    setProjects(item, Identity.PROJECTS, parents);
  }
}
