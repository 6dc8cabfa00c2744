package jira.client;

/**
 * Column keys of resolution items, bound to the same database attributes as ResolutionSchema.
 */
public class ResolutionKeys {
  public static final MasterAttribute TYPE = ResolutionSchema.resolutionType;
  public static final ColumnKey<Integer> ID = ColumnKey.of(ResolutionSchema.idAttribute);
  public static final ColumnKey<String> NAME = ColumnKey.of(ResolutionSchema.nameAttribute);

  /**
   * The shared item with id -1 that stands for "no resolution", created when missing.
   */
  public static ItemRef noResolution(Transaction trans) {
    return trans.findOrCreate(TYPE, ID, Integer.valueOf(-1));
  }
}
