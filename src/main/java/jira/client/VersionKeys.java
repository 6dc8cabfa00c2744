package jira.client;

import java.util.Date;

/**
 * Keys for a key group representing a version.
 */
public class VersionKeys extends IssueKeyGroup {
  /**
   * These boolean, date and long keys are typed by class, unlike the string keys inherited from
   * IssueKeyGroup.
   */
  public static final ConfigKey<Boolean> archived = ConfigKey.create("ARCHIVED", Boolean.class);
  public static final ConfigKey<Date> releaseDate = ConfigKey.create("RELEASE_DATE", Date.class);
  public static final ConfigKey<Boolean> released = ConfigKey.create("RELEASED", Boolean.class);
  public static final ConfigKey<Long> sequence = ConfigKey.create("SEQUENCE", Long.class);

  // Column keys of version items, bound to the same database attributes as VersionSchema.
  public static final MasterAttribute TYPE = VersionSchema.versionType;
  public static final ColumnKey<String> NAME = ColumnKey.of(VersionSchema.nameAttribute);
  public static final ColumnKey<Long> PROJECT = ColumnKey.of(VersionSchema.projectAttribute);
}
