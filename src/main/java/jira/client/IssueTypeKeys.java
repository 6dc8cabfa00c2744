package jira.client;

/**
 * Column keys of issue type items, bound to the same database attributes as IssueTypeSchema.
 */
public class IssueTypeKeys {
  public static final MasterAttribute TYPE = IssueTypeSchema.issueTypeType;
  /**
   * Built on IssueTypeSchema's attributes, so these columns read the same stored values as the
   * schema.
   */
  public static final ColumnKey<Integer> ID = ColumnKey.of(IssueTypeSchema.idAttribute);
  public static final ColumnKey<String> NAME = ColumnKey.of(IssueTypeSchema.nameAttribute);
}
