package jira.client;

/**
 * Column keys of status items, bound to the same database attributes as StatusSchema.
 */
public class StatusKeys {
  public static final MasterAttribute TYPE = StatusSchema.statusType;
  /**
   * Built from the same schema attributes as StatusAttributes, so columns and database values
   * match.
   */
  public static final ColumnKey<Integer> ID = ColumnKey.of(StatusSchema.idAttribute);
  public static final ColumnKey<String> NAME = ColumnKey.of(StatusSchema.nameAttribute);
}
