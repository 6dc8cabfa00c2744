package jira.client;

/**
 * Column keys of priority items, bound to the same database attributes as PrioritySchema.
 */
public class PriorityKeys {
  /**
   * Built from PrioritySchema, so changing a schema attribute changes these keys as well.
   */
  public static final MasterAttribute TYPE = PrioritySchema.priorityType;
  public static final ColumnKey<Integer> ID = ColumnKey.of(PrioritySchema.idAttribute);
  public static final ColumnKey<String> NAME = ColumnKey.of(PrioritySchema.nameAttribute);
}
