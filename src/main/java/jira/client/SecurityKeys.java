package jira.client;

/**
 * Column keys of security level items, bound to the same database attributes as SecuritySchema.
 */
public class SecurityKeys {
  /**
   * Built from SecuritySchema, so a schema change changes these keys as well.
   */
  public static final MasterAttribute TYPE = SecuritySchema.securityType;
  public static final ColumnKey<Integer> ID = ColumnKey.of(SecuritySchema.idAttribute);
  public static final ColumnKey<String> NAME = ColumnKey.of(SecuritySchema.nameAttribute);
}
