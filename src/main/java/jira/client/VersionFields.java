package jira.client;

/**
 * Schema of version items as the problem check reads them.
 */
public class VersionFields {
  /**
   * The type is shared with VersionSchema. The column keys below use entity ids without a jira:
   * prefix.
   */
  public static final MasterAttribute VERSION_TYPE = VersionSchema.versionType;
  /** The project the version belongs to. */
  public static final ColumnKey<Long> VERSION_PROJECT_LINK = new ColumnKey<Long>("entity.project", Long.class);
  /** The version's name, shown when a missing version is about to be created. */
  public static final ColumnKey<String> VERSION_FAKE_FIELD = new ColumnKey<String>("entity.name", String.class);
}
