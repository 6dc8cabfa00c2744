/*
 * Project child loader that copies name, description and the released flag onto each version and
 * stores its sequence number.
 */
package jira.client;

final class VersionLoader extends ProjectChildLoader {
  VersionLoader(ItemProxy parentType, Attribute parentField, Attribute versionField, ConfigKey idField) {
    super(parentType, parentField, versionField, idField);
  }

  @Override
  protected void updateChild(Item item, ConfigBase row) {
    item.updateValue(Version.NAME, row.getValue(VersionColumns.NAME));
    item.updateValue(Version.DESCRIPTION, row.getValue(VersionColumns.DESCRIPTION));
    item.updateValue(Version.RELEASED, row.getValue(VersionColumns.RELEASED));
    Long sequenceLong = (Long) row.getValue(VersionColumns.SEQUENCE);
    // intValue keeps the low 32 bits of the Long, and a missing sequence stays null.
    Integer sequence = sequenceLong != null ? sequenceLong.intValue() : null;
    item.updateValue(Version.SEQUENCE, sequence);
  }
}
