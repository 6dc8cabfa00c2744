/*
 * Rebuilds the children of one project, such as versions, from loaded rows. The connection ID
 * serves as the project key. Each row's string ID is parsed to an integer, and the child keyed by
 * project and that number is fetched or created. The child is then added to the project's child
 * set and updated by the subclass.
 */
package jira.client;

import java.util.List;

abstract class ProjectChildLoader implements EntityLoader {
  private final ItemProxy parentType;
  private final Attribute parentField;
  private final Attribute versionField;
  private final ConfigKey idField;

  public ProjectChildLoader(ItemProxy parentType, Attribute parentField, Attribute versionField, ConfigKey idField) {
    this.parentType = parentType;
    this.parentField = parentField;
    this.versionField = versionField;
    this.idField = idField;
  }

  @Override
  public void load(Transaction tr, String connectionID, List<ConfigBase> versions) {
    String projectKey = connectionID;
    Item project = tr.getOrCreate(Project.DB_TYPE, Project.KEY, projectKey);
    if (project == null) {
      DebugLog.error(new Object[] {"Failed to create project", connectionID});
      return;
    }
    ItemSet vs = tr.getChildren(parentType, parentField, project);
    // Reset before rows are added, so the child set is rebuilt from this load.
    vs.reset();
    for (ConfigBase i : versions) {
      String idValue = (String) i.getValue(idField);
      Integer versionID = IdUtil.parseId(idValue);
      // Rows whose ID IdUtil cannot parse are logged and skipped without stopping the load.
      if (versionID == null) {
        DebugLog.error(new Object[] {"Missing version id", parentType, i});
        continue;
      }
      Item version = tr.getOrCreateChild(parentType, parentField, project, versionField, versionID);
      if (version == null)
        continue;
      vs.add(version);
      updateChild(version, i);
    }
  }

  protected abstract void updateChild(Item item, ConfigBase data);
}
