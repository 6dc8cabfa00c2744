/*
 * Project child loader that copies only the name from each row onto its scope item.
 */
package jira.client;

final class ScopeLoader extends ProjectChildLoader {
  ScopeLoader(ItemProxy parentType, Attribute parentField, Attribute versionField, ConfigKey idField) {
    super(parentType, parentField, versionField, idField);
  }

  @Override
  protected void updateChild(Item item, ConfigBase row) {
    item.updateValue(Scope.NAME, row.getValue(ScopeColumns.NAME));
  }
}
