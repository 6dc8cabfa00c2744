/*
 * Copies name and description from each workflow row and links the workflow to the projects in
 * onlyInProjects. A null list leaves the links as they are, and an empty one clears them.
 */
package jira.client;

import java.util.List;

final class WorkflowLoader extends SimpleEntityLoader {
  WorkflowLoader(ItemProxy itemType, Attribute fieldType, ConfigKey idField) {
    super(itemType, fieldType, idField);
  }

  @Override
  protected void updateItem(Item item, ConfigBase row) {
    item.updateValue(Workflow.NAME, row.getValue(WorkflowColumns.NAME));
    item.updateValue(Workflow.DESCRIPTION, row.getValue(WorkflowColumns.DESCRIPTION));
    List<Integer> projects = (List<Integer>) row.get(WorkflowScopeColumns.onlyInProjects);
    setProjects(item, Workflow.PROJECTS, projects);
  }
}
